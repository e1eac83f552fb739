package com.belnofen.click.root.master.ad;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.config.OnlineConfig;
import com.belnofen.click.root.master.ui.widget.ActionBar;

/**
 * Ad hooks of a screen: attach runs them for a fragment's view; a subclass (AdManager) fills them
 * with the ad SDK's banner, interstitial and app wall.
 */
public class BaseAdActivity {
    protected Activity activity;
    /** The view whose tap opens the app wall. */
    protected View appWallEntry;
    private ViewGroup bannerContainer;

    /**
     * Recommendations show unless the online config "recommend_enabled" turns them off.
     */
    public static boolean isRecommendEnabled(Activity activity) {
        return OnlineConfig.getBoolean(activity.getApplicationContext(), "recommend_enabled", true);
    }

    /**
     * Opens the app wall of recommended apps.
     */
    public static void showRecommend(Activity activity) {
        BaseAdActivity helper = new AdManager();
        helper.activity = activity;
        helper.appWallEntry = new View(activity);
        helper.loadAppWall();
        helper.showAppWall();
    }

    /**
     * Loads the ads into the fragment's view: the banner into its ad container, and the app wall
     * behind a recommend button on its action bar.
     */
    public void attach(Fragment fragment, View root) {
        activity = fragment.getActivity();
        bannerContainer = (ViewGroup) root.findViewById(R.id.ad_container);
        init();
        if (bannerContainer != null) {
            loadBanner();
        }
        loadInterstitial();
        ActionBar bar = (ActionBar) root.findViewById(R.id.action_bar);
        if (bar != null && isAppWallEnabled() && isRecommendEnabled(activity)) {
            appWallEntry = bar.addRecommendItem(null);
            loadAppWall();
        }
    }

    protected void init() {
    }

    protected void loadBanner() {
    }

    protected void loadInterstitial() {
    }

    public boolean showInterstitial() {
        return false;
    }

    protected void loadAppWall() {
    }

    protected boolean isAppWallEnabled() {
        return false;
    }

    protected void showAppWall() {
    }

    protected final void addBannerView(View view) {
        bannerContainer.addView(view);
    }

    public boolean isReady() {
        return activity != null;
    }

    public void destroy() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        activity = null;
    }
}
