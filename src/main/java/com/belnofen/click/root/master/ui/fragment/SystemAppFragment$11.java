package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;

/**
 * Cancel button: closes the confirm dialog and stops the scan.
 */
final class SystemAppFragment$11 implements View.OnClickListener {

    private final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$11(SystemAppFragment fragment, ConfirmDialog confirmDialog) {
        this.fragment = fragment;
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        SystemAppFragment.stopScan(fragment);
    }
}
