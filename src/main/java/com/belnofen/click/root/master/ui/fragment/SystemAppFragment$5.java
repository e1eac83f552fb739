package com.belnofen.click.root.master.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.activity.RecycleBinActivity;

/**
 * Opens the recycle bin screen with a slide-in from the right.
 */
final class SystemAppFragment$5 implements View.OnClickListener {
    private final SystemAppFragment fragment;

    SystemAppFragment$5(SystemAppFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // Requires the fragment to be attached; a null activity skips the launch.
            fragment.startActivity(new Intent(activity, RecycleBinActivity.class));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }
}
