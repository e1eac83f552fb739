package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

final class UninstallDialog$2 implements DialogInterface.OnDismissListener {
	final ApkFileFragment.UninstallDialog this$1;
	
	UninstallDialog$2(ApkFileFragment.UninstallDialog uninstalldialog) {
		this$1 = uninstalldialog;
	}
	
	public void onDismiss(DialogInterface dialoginterface) {
		// When the uninstall dialog is dismissed, this reads the fragment's adActivity and changes
		// nothing else.
		BaseAdActivity adActivity = this$1.this$0.adActivity;
	}
}
