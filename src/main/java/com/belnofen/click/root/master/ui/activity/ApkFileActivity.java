/*
 * Hosts an ApkFileFragment in a FragmentActivity and passes lifecycle events to it and to two
 * trackers. onCreate asks the fragment to load apps before adding it to the container. Back
 * presses and activity results go to the fragment first. PageTracker marks the page's start in
 * onCreate and its end in onDestroy, and MobclickAgent is told of each resume and pause.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.fragment.ApkFileFragment;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

/**
 * Apk file activity .
 */
public class ApkFileActivity extends FragmentActivity {

	private static final String TAG = ApkFileActivity.class.getSimpleName();

	private Context context;

	private ApkFileFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context is kept so that onDestroy ends the page with the same context
		// used to start it.
		context = this.getApplicationContext();
		PageTracker.getInstance(context).onPageStart(TAG);

		this.setContentView(R.layout.activity_user_app);

		fragment = new ApkFileFragment();
		// loadApps runs before the transaction attaches the fragment.
		fragment.loadApps();

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.fragment_container, fragment);
		transaction.commit();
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
		boolean handled = false;
		try {
			// The fragment gets the first chance at the press; if it throws, handled stays false
			// and the default back plus slide-out animation run.
			handled = fragment.handleBackPressed();
		} catch (Exception e) {
			// nothing
		}
		if (!handled) {
			super.onBackPressed();
			this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Any exception from the fragment is swallowed so that super still receives the
			// result.
			fragment.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			// nothing
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
