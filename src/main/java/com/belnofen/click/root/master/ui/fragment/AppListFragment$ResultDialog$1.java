package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

/**
 * Dismiss listener for one ResultDialog; reads adActivity from the dialog's fragment.
 */
final class AppListFragment$ResultDialog$1 implements DialogInterface.OnDismissListener {
    final AppListFragment.ResultDialog owner;

    AppListFragment$ResultDialog$1(AppListFragment.ResultDialog resultDialog) {
        this.owner = resultDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseAdActivity baseAdActivity = this.owner.fragment.adActivity;
    }
}
