package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

final class ChoiceDialog$2 implements DialogInterface.OnDismissListener {
	final ApkFileFragment.ChoiceDialog this$1;

	ChoiceDialog$2(ApkFileFragment.ChoiceDialog choicedialog) {
		this$1 = choicedialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// When the choice dialog is dismissed, this reads adActivity from the fragment and changes
		// nothing else.
		BaseAdActivity adActivity = this$1.this$0.adActivity;
	}
}
