package com.belnofen.click.root.master.ui.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.ui.dialog.ConfirmDialog;
import com.belnofen.click.root.master.util.AppUtils;

/**
 * Confirm button of the app-action dialog; runs the action for the package of the captured item.
 */
final class AppListFragment$7 implements View.OnClickListener {
    final AppItem appItem;
    final ConfirmDialog dialog;
    final AppListFragment fragment;

    AppListFragment$7(AppListFragment appListFragment, ConfirmDialog confirmDialog, AppItem appItem) {
        this.fragment = appListFragment;
        this.dialog = confirmDialog;
        this.appItem = appItem;
    }

    @Override
    public final void onClick(View v) {
        // Dismissed first, so the dialog closes even when the fragment has been detached.
        this.dialog.dismiss();
        FragmentActivity activity = this.fragment.getActivity();
        // The action needs a live activity; a detached fragment skips it.
        if (activity != null) {
            AppUtils.performAppAction(activity, this.appItem.applicationInfo.packageName);
        }
    }
}
