/*
 * Hosts a single MoveAppFragment in the shared user-app layout and passes the intent's extra_type
 * to it as an argument. The page's start and end go to PageTracker under the class's simple name,
 * and MobclickAgent is told of each resume and pause.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.fragment.MoveAppFragment;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

/**
 * Hosts one MoveAppFragment and hands it extra_type: 1 moves apps to the SD card, 2 to the phone.
 */
public class MoveAppActivity extends FragmentActivity {
    private static final String TAG = MoveAppActivity.class.getSimpleName();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context, not the activity, is kept for the tracker call in onDestroy.
        context = getApplicationContext();
        PageTracker.getInstance(context).onPageStart(TAG);
        setContentView(R.layout.activity_user_app);
        MoveAppFragment fragment = new MoveAppFragment();
        Bundle args = new Bundle();
        // A missing extra means 1, the SD-card move; any other value is passed on unchanged.
        args.putInt("extra_type", getIntent().getIntExtra("extra_type", 1));
        fragment.setArguments(args);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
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
}
