package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

/**
 * Opens the fragment's menu dialog.
 */
final class AppListFragment$2 implements View.OnClickListener {
    final AppListFragment fragment;

    AppListFragment$2(AppListFragment appListFragment) {
        this.fragment = appListFragment;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            AppListFragment.MenuDialog menuDialog = this.fragment.new MenuDialog(activity);
            // Skips showing when the activity is finishing, so no dialog window attaches to a
            // closing activity.
            if (!activity.isFinishing()) {
                menuDialog.show();
            }
        }
    }
}
