package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.activity.MainActivity;

/**
 * Back button handler. Inside MainActivity it navigates back; otherwise it finishes the activity.
 */
final class SystemAppFragment$4 implements View.OnClickListener {
    private final SystemAppFragment fragment;

    SystemAppFragment$4(SystemAppFragment fragment) {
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
                // Called right after finish() so the left-slide exit animation is the one that
                // plays.
                activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        }
    }
}
