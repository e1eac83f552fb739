package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

/**
 * Dismiss listener attached to the root dialog; it reads the fragment's ad activity.
 */
final class RootDialog$2 implements DialogInterface.OnDismissListener {
    final SystemAppFragment.RootDialog dialog;

    RootDialog$2(SystemAppFragment.RootDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseAdActivity baseAdActivity = dialog.fragment.adActivity;
    }
}
