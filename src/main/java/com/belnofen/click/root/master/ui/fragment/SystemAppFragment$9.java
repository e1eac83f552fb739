package com.belnofen.click.root.master.ui.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;

/**
 * Confirm button: runs the pending task's action.
 */
final class SystemAppFragment$9 implements View.OnClickListener {
    private final SystemAppFragment fragment;
    final ConfirmDialog dialog;

    SystemAppFragment$9(SystemAppFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // Only a task that has not started yet is acted on, since an AsyncTask cannot run twice.
        if ((fragment.task != null) && (AsyncTask.Status.PENDING == fragment.task.getStatus())) {
            // 0 runs the task itself. 1 and 2 call startAction with true or false. Other values do
            // nothing.
            switch (fragment.task.getAction()) {
                case 0:
                    fragment.task.execute();
                    break;
                case 1:
                    SystemAppFragment.startAction(fragment, true);
                    break;
                case 2:
                    SystemAppFragment.startAction(fragment, false);
                    break;
            }
        }
    }
}
