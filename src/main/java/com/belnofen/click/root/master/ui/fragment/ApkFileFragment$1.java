package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.activity.MainActivity;

final class ApkFileFragment$1 implements View.OnClickListener {
	final ApkFileFragment fragment;
	
	ApkFileFragment$1(ApkFileFragment apkfilefragment) {
		fragment = apkfilefragment;
	}

	@Override
	public void onClick(View v) {
        // Inside MainActivity this click only closes the side menu; in any other activity it
        // finishes the activity.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).getSideMenu().close();
            } else {
                activity.finish();
				// Called right after finish() so the left-to-right animation applies to this exit.
				activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
	}

}
