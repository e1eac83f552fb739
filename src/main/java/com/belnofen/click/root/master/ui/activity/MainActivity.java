/*
 * Builds the launcher screen from a menu fragment and a hint fragment placed in two containers of
 * one layout. Both go to a SideMenu that shows one container at a time, starting on the menu, by
 * switching the containers' visibility and telling the fragments through markHidden and
 * markVisible. The page's start and end go to PageTracker under the class's simple name, and
 * MobclickAgent is told of each resume and pause.
 */
package com.belnofen.click.root.master.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.ui.fragment.HintFragment;
import com.belnofen.click.root.master.ui.fragment.LazyFragment;
import com.belnofen.click.root.master.ui.fragment.MenuFragment;
import com.belnofen.click.root.master.util.PageTracker;
import com.umeng.analytics.MobclickAgent;

/**
 * The launcher: the function list (the side menu) and the hint page beside it.
 */
public class MainActivity extends FragmentActivity {

	private static final String TAG = MainActivity.class.getSimpleName();

	private Context context;

	private SideMenu sideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();
		PageTracker.getInstance(context).onPageStart(TAG);

		this.setContentView(R.layout.activity_main);

		MenuFragment menuFragment = new MenuFragment();
		HintFragment hintFragment = new HintFragment();
		// The hint texts are set before the fragment is added, while it is still a plain object.
		hintFragment.setTexts(R.string.main_hint_title, R.string.main_hint_content, R.string.main_hint_hint);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.menu_container, menuFragment)
				.add(R.id.content_container, hintFragment)
				.commit();

		sideMenu = new SideMenu(menuFragment, hintFragment);
		// This runs right after commit, which only schedules the transaction, so the fragments may
		// be marked before they are attached.
		sideMenu.navigateBack();
	}

	public final SideMenu getSideMenu() {
		return sideMenu;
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

	/**
	 * Shows either the menu (the function list) or the page beside it.
	 */
	public final class SideMenu {
		private final LazyFragment menu;
		private final LazyFragment page;

		SideMenu(LazyFragment menu, LazyFragment page) {
			this.menu = menu;
			this.page = page;
		}

		/**
		 * The open state is read from the menu container's visibility, so no flag has to be kept
		 * in step with it.
		 */
		private boolean isOpen() {
			return findViewById(R.id.menu_container).getVisibility() == View.VISIBLE;
		}

		public final void toggle() {
			if (isOpen()) {
				close();
			} else {
				navigateBack();
			}
		}

		/** Closes the menu: the page shows. */
		public final void close() {
			show(page, R.id.content_container, menu, R.id.menu_container);
		}

		/** Goes back to the menu. */
		public final void navigateBack() {
			show(menu, R.id.menu_container, page, R.id.content_container);
		}

		private void show(LazyFragment shown, int shownId, LazyFragment hidden, int hiddenId) {
			findViewById(hiddenId).setVisibility(View.GONE);
			findViewById(shownId).setVisibility(View.VISIBLE);
			// The fragment going away is marked before the one coming in.
			hidden.markHidden();
			shown.markVisible();
		}
	}
}
