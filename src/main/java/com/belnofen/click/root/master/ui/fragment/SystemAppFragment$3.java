package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key closes the dialog and stops the scan. Returning true keeps the key from reaching the
 * activity.
 */
final class SystemAppFragment$3 implements DialogInterface.OnKeyListener {
    private final SystemAppFragment fragment;

    SystemAppFragment$3(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            SystemAppFragment.stopScan(fragment);
            return true;
        }
        return false;
    }
}
