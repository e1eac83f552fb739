package com.belnofen.click.root.master.ui.fragment;

import android.view.View;

import com.belnofen.click.root.master.prefs.PrefUtils;

/**
 * Closes the long-press hint and saves a preference so the hint stays hidden later.
 */
final class MoveAppFragment$3 implements View.OnClickListener {

    private final MoveAppFragment fragment;
    final View hintView;

    MoveAppFragment$3(MoveAppFragment fragment, View view) {
        this.fragment = fragment;
        this.hintView = view;
    }

    @Override
    public final void onClick(View v) {
        hintView.setVisibility(View.GONE);
        // 提示只显示一次
        PrefUtils.putBoolean(fragment.context, "move_app_show_long_press_hint", false);
    }

}
