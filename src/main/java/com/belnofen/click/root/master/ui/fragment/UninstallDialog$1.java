package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;

final class UninstallDialog$1 implements View.OnClickListener {
	final ApkFileFragment.UninstallDialog this$1;
	final ConfirmDialog confirmDialog;
	
	UninstallDialog$1(ApkFileFragment.UninstallDialog uninstalldialog, ConfirmDialog confirmdialog) {
		this$1 = uninstalldialog;
		confirmDialog = confirmdialog;
	}
	
	public void onClick(View view) {
		// The confirm dialog is dismissed before uninstallSelected runs, so it is already gone
		// when the uninstall begins.
		confirmDialog.dismiss();
		this$1.this$0.uninstallSelected();
	}
}
