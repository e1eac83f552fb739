package com.belnofen.click.root.master;

public final class AppConfig {

    public static String channel;
    static {
        // Default channel, replaced at startup when the build's UMENG_CHANNEL meta-data is
        // non-empty.
        channel = "googleplay";
    }

    // Cleared once an interstitial has been shown, so it appears only once
    public static Boolean interstitialEnabled = true;

}
