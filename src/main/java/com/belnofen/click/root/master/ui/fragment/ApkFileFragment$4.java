package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

final class ApkFileFragment$4 implements View.OnClickListener {
	final ApkFileFragment fragment;
	
	ApkFileFragment$4(ApkFileFragment apkfilefragment) {
		fragment = apkfilefragment;
	}
	
	public void onClick(View view) {
		Activity activity = fragment.getActivity();
		if (activity != null) {
			ApkFileFragment.ProgressDialog pd = fragment.new ProgressDialog(activity);
			// The dialog is shown only while the activity is not finishing, since a window cannot
			// be shown for a finishing activity.
			if (!activity.isFinishing())
				pd.show();
		}
	}
}
