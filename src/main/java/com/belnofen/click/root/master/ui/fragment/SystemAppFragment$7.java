package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.prefs.PrefUtils;

/**
 * Hides the long-press hint and saves a preference so it is not shown again.
 */
final class SystemAppFragment$7 implements View.OnClickListener {

    private final SystemAppFragment fragment;
    final View hintView;

    SystemAppFragment$7(SystemAppFragment fragment, View view) {
        this.fragment = fragment;
        this.hintView = view;
    }

    @Override
    public final void onClick(View v) {
        hintView.setVisibility(View.GONE);
        // 提示只显示一次
        PrefUtils.putBoolean(fragment.context, "system_app_show_long_press_hint", false);
    }

}
