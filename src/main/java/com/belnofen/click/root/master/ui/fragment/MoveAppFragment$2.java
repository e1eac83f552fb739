package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.activity.MainActivity;

/**
 * Back button handler. Inside MainActivity it goes back through the navigator; elsewhere it closes
 * the activity.
 */
final class MoveAppFragment$2 implements View.OnClickListener {
    private final MoveAppFragment fragment;

    MoveAppFragment$2(MoveAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getSideMenu().navigateBack();
            } else {
                activity.finish();
                // Must come right after finish() so the slide-out animation replaces the default
                // transition.
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }
}
