package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

/**
 * Opens the scan dialog, but only while the hosting activity is alive.
 */
final class SystemAppFragment$6 implements View.OnClickListener {
    private final SystemAppFragment fragment;

    SystemAppFragment$6(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            SystemAppFragment.ScanDialog scanDialog = fragment.new ScanDialog(activity);
            if (!activity.isFinishing()) {
                scanDialog.show();
            }
        }
    }
}
