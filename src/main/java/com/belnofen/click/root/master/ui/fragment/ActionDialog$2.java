package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

/**
 * Dismiss listener attached to the action dialog; it reads the fragment's ad activity.
 */
final class ActionDialog$2 implements DialogInterface.OnDismissListener {
    final SystemAppFragment.ActionDialog dialog;

    ActionDialog$2(SystemAppFragment.ActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseAdActivity baseAdActivity = dialog.fragment.adActivity;
    }
}
