/*
 * Shows a fragment inside the activity_user_app layout and reports screen time two ways:
 * PageTracker start and end calls keyed by the class's simple name bracket the activity's
 * lifetime, and MobclickAgent receives each resume and pause.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.fragment.SystemAppFragment;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts one SystemAppFragment.
 */
public class SystemAppActivity extends FragmentActivity {
    private static final String TAG = SystemAppActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept so that onDestroy can end the page on the same tracker
        // instance it started, after the activity itself is going away.
        context = getApplicationContext();
        PageTracker.getInstance(context).onPageStart(TAG);
        setContentView(R.layout.activity_user_app);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // A new fragment is added into fragment_container and committed in the same onCreate, so
        // it appears with the first layout.
        ft.add(R.id.fragment_container, new SystemAppFragment());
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
        super.onBackPressed();
        // Set after the default back handling has finished the activity, so this slide-out applies
        // to that close.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
