/*
 * Loads and shows banner, interstitial and app-wall ads by overriding hooks of BaseAdActivity, and
 * each hook first calls the parent's version. Every ad reads its app id and placement id from
 * OnlineConfig, passing a fallback string. The interstitial's receive callback sets a local loaded
 * flag. showInterstitial checks that flag together with the shared static
 * AppConfig.interstitialEnabled switch, so an interstitial is shown at most once while the process
 * lives. The app wall opens from a click on the inherited appWallEntry view or through
 * showAppWall.
 */
package com.belnofen.click.root.master.ad;

import android.util.Log;
import android.view.View;

import com.belnofen.click.root.master.AppConfig;
import com.belnofen.click.root.master.config.OnlineConfig;
import com.qq.e.ads.appwall.APPWall;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

public final class AdManager extends BaseAdActivity {
    private BannerView bannerView;
    private InterstitialAD interstitialAD;
    private APPWall appWall;

    /**
     * Set only from the interstitial's receive callback and never cleared, so it stays true after
     * the ad has been shown.
     */
    private boolean interstitialLoaded = false;

    @Override
    protected final void init() {
        super.init();
    }

    @Override
    protected final void loadBanner() {
        super.loadBanner();

        //banner
        final String APP_ID = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_app_id", "YOUR_GDT_APP_ID");
        final String BANNER_POS_ID = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_banner_id", "YOUR_GDT_BANNER_ID");
        bannerView = new BannerView(activity, ADSize.BANNER, APP_ID, BANNER_POS_ID);
        bannerView.setRefresh(30);
        bannerView.setADListener(new AbstractBannerADListener() {
            @Override
            public final void onNoAD(int eCode) {
                Log.i("AD_DEMO", "BannerNoAD，eCode=" + eCode);
            }

            @Override
            public final void onADReceiv() {
                Log.i("AD_DEMO", "ONBannerReceive");
            }
        });
        addBannerView(bannerView);
        bannerView.loadAD();
    }

    @Override
    protected final void loadInterstitial() {
        super.loadInterstitial();

        // 插屏
        final String APP_ID = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_app_id", "YOUR_GDT_APP_ID");
        final String interstitialPosId = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_interstitial_id", "YOUR_GDT_INTERSTITIAL_ID");
        interstitialAD = new InterstitialAD(activity, APP_ID, interstitialPosId);
        interstitialAD.setADListener(new AbstractInterstitialADListener() {
            @Override
            public final void onNoAD(int eCode) {
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + eCode);
            }

            @Override
            public final void onADReceive() {
                // Runs after loadAD completes, so showInterstitial returns false until an ad has
                // actually arrived.
                interstitialLoaded = true;
            }
        });
        interstitialAD.loadAD();
    }

    @Override
    public final boolean showInterstitial() {
        // Returns false in three cases: an interstitial was already shown, loadInterstitial has
        // not run so interstitialAD is null, or no ad has been received yet.
        if (AppConfig.interstitialEnabled && interstitialAD != null && interstitialLoaded) {
            interstitialAD.show();
            // Clearing the shared flag makes every later call return false, even on other
            // AdManager instances.
            AppConfig.interstitialEnabled = false;
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected final void loadAppWall() {
        super.loadAppWall();

        // 推荐应用墙
        final String APP_ID = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_app_id", "YOUR_GDT_APP_ID");
        final String APPWALL_POS_ID = OnlineConfig.getString(activity.getApplicationContext(),
                "gdt_recommend_id", "YOUR_GDT_RECOMMEND_ID");
        appWall = new APPWall(activity, APP_ID, APPWALL_POS_ID);
        // The listener reads appWall, which is assigned just above, so clicks open the wall only
        // after this method has run.
        appWallEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                appWall.doShowAppWall();
            }
        });
    }

    @Override
    protected final boolean isAppWallEnabled() {
        return true;
    }

    @Override
    protected final void showAppWall() {
        super.showAppWall();
        // Needs loadAppWall to have run first, because appWall is assigned only there.
        appWall.doShowAppWall();
    }

}
