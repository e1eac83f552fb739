package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

final class ApkFileFragment$3 implements View.OnClickListener {
	final ApkFileFragment fragment;
	
	ApkFileFragment$3(ApkFileFragment apkfilefragment) {
		fragment = apkfilefragment;
	}
	
	/**
	 * Only reads the checked flags; no entry changes state on this click.
	 */
	public void onClick(View view) {
		fragment.adapter.isAllSelected();
	}
}
