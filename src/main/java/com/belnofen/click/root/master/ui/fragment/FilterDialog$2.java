package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

final class FilterDialog$2 implements DialogInterface.OnDismissListener {
	final ApkFileFragment.FilterDialog this$1;

	FilterDialog$2(ApkFileFragment.FilterDialog filterdialog) {
		this$1 = filterdialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the filter dialog reads the fragment's adActivity; no other state is touched
		// here.
		BaseAdActivity adActivity = this$1.this$0.adActivity;
	}
}
