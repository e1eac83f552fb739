package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

/**
 * Opens the info dialog. Nothing happens when the fragment is detached.
 */
final class MoveAppFragment$4 implements View.OnClickListener {
    private final MoveAppFragment fragment;

    MoveAppFragment$4(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            MoveAppFragment.InfoDialog infoDialog  = fragment.new InfoDialog(activity);
            // Showing a dialog on a finishing activity can fail, so it is skipped then.
            if (!activity.isFinishing()) {
                infoDialog.show();
            }
        }
    }
}
