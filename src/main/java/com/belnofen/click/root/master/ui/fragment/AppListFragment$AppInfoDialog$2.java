package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

/**
 * Dismiss listener for one AppInfoDialog; reads adActivity from the dialog's fragment.
 */
final class AppListFragment$AppInfoDialog$2 implements DialogInterface.OnDismissListener {
    final AppListFragment.AppInfoDialog owner;

    AppListFragment$AppInfoDialog$2(AppListFragment.AppInfoDialog appInfoDialog) {
        this.owner = appInfoDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseAdActivity baseAdActivity = this.owner.fragment.adActivity;
    }
}
