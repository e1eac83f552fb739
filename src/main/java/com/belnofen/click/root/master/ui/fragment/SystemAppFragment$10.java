package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back key on the dialog closes it and stops the scan. Returning true consumes the key.
 */
final class SystemAppFragment$10 implements DialogInterface.OnKeyListener {

    private final SystemAppFragment fragment;

    SystemAppFragment$10(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogInterface.dismiss();
            // Stopping the scan together with the dismiss means closing the dialog always cancels
            // scanning.
            SystemAppFragment.stopScan(fragment);
            return true;
        }
        return false;
    }
}
