/*
 * Stand-in for the ad SDK's interstitial (ad services are not rebuilt here): loadAD reports an ad
 * as received, show shows nothing.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onADReceive();
        }
    }

    public void show() {
    }
}
