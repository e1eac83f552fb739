package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

final class SortDialog$2 implements DialogInterface.OnDismissListener {
	final ApkFileFragment.SortDialog this$1;

	SortDialog$2(ApkFileFragment.SortDialog sortdialog) {
		this$1 = sortdialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// On dismiss, this reads the fragment's adActivity and changes no other state.
		BaseAdActivity adActivity = this$1.this$0.adActivity;
	}
}
