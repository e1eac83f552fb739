/* Stand-in for the ad SDK's interstitial listener (ad services are not rebuilt here). */
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onNoAD(int eCode);

    public abstract void onADReceive();
}
