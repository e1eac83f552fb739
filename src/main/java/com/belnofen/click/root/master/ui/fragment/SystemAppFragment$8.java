package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;

/**
 * Cancel button: dismisses the dialog and then stops the scan.
 */
final class SystemAppFragment$8 implements View.OnClickListener {
    private final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$8(SystemAppFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        SystemAppFragment.stopScan(fragment);
    }
}
