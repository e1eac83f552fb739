package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.activity.MainActivity;

/**
 * Click handler for the fragment's back button; inside MainActivity it steps back a page instead
 * of closing the activity.
 */
final class AppListFragment$1 implements View.OnClickListener {
    final AppListFragment fragment;

    AppListFragment$1(AppListFragment appListFragment) {
        this.fragment = appListFragment;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.fragment.getActivity();
        // getActivity() is null once the fragment is detached, so a late click does nothing.
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).getSideMenu().navigateBack();
                return;
            }
            // overridePendingTransition must follow finish() for the slide-out animation to apply
            // to this close.
            activity.finish();
            activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
}
