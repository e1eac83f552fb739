/* Stand-in for the ad SDK's banner listener (ad services are not rebuilt here). */
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int eCode);

    public abstract void onADReceiv();
}
