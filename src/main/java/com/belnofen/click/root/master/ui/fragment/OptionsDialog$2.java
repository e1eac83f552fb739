package com.belnofen.click.root.master.ui.fragment;

import android.content.DialogInterface;

import com.belnofen.click.root.master.ad.BaseAdActivity;

/**
 * Dismiss listener attached to the options dialog; it reads the fragment's ad activity.
 */
final class OptionsDialog$2 implements DialogInterface.OnDismissListener {
    final MoveAppFragment.OptionsDialog dialog;

    OptionsDialog$2(MoveAppFragment.OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        BaseAdActivity baseAdActivity = dialog.fragment.adActivity;
    }
}
