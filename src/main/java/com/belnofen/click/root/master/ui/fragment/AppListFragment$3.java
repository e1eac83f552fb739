package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.prefs.PrefUtils;

/**
 * Dismisses the long-press hint for good.
 */
final class AppListFragment$3 implements View.OnClickListener {
    final AppListFragment fragment;
    final View hintView;

    AppListFragment$3(AppListFragment appListFragment, View view) {
        this.fragment = appListFragment;
        this.hintView = view;
    }

    @Override
    public final void onClick(View v) {
        // 8 is GONE, so the hint also frees its layout space.
        this.hintView.setVisibility(8);
        // Storing false under this key makes later reads of the flag see the hint as dismissed.
        PrefUtils.putBoolean(this.fragment.context, "user_app_show_long_press_hint", false);
    }
}
