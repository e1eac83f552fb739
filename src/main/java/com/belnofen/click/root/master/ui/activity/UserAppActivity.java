/*
 * Hosts an AppListFragment in the fragment container and passes back presses and activity results
 * to it. onCreate creates the fragment and calls loadData on it before adding it in a transaction.
 * Page tracking starts in onCreate and ends in onDestroy, while MobclickAgent calls are paired
 * with onResume and onPause.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.fragment.AppListFragment;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

public class UserAppActivity extends FragmentActivity {
    private static final String TAG = UserAppActivity.class.getSimpleName();
    private Context context;
    private AppListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so the PageTracker call in onDestroy uses the same
        // context as the one in onCreate.
        context = getApplicationContext();
        PageTracker.getInstance(context).onPageStart(TAG);
        setContentView(R.layout.activity_user_app);
        fragment = new AppListFragment();
        fragment.loadData();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, fragment);
        ft.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PageTracker.getInstance(context).onPageEnd(TAG);
    }

    @Override
    public void onBackPressed() {
        boolean result = false;
        try {
            // The fragment gets the first chance to handle the press, and an exception from it
            // counts as not handled.
            result = fragment.handleBackPressed();
        } catch (Exception e) {
        }
        if (!result) {
            // The activity's default back behaviour runs only when the fragment did not take the
            // press, with a slide in from the left and out to the right.
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The result goes to the fragment first, with any exception ignored; the superclass
            // handler runs in either case.
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
