package com.belnofen.click.root.master.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;

/**
 * Confirm button: starts the prepared task.
 */
final class SystemAppFragment$2 implements View.OnClickListener {

    private final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$2(SystemAppFragment fragment, ConfirmDialog confirmDialog) {
        this.fragment = fragment;
        this.dialog = confirmDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // An AsyncTask can run only once. Checking for PENDING avoids IllegalStateException on a
        // second tap.
        if ((fragment.task != null) && (AsyncTask.Status.PENDING == fragment.task.getStatus())) {
            fragment.task.execute();
        }
    }
}
