/*
 * Reads remote config values through the Umeng MobclickAgent, trying a channel-prefixed key before
 * the plain key, and converts them to strings or booleans with defaults.
 */
package com.belnofen.click.root.master.config;

import android.content.Context;
import android.text.TextUtils;

import com.belnofen.click.root.master.AppConfig;
import com.umeng.analytics.MobclickAgent;

public final class OnlineConfig {
    public static String getString(Context context, String key) {
        // For channel "abc" and key "ad", this looks up "abc_ad" first and falls back to "ad" only
        // if that is empty.
        String s = MobclickAgent.getConfigParams(context, AppConfig.channel + "_" + key);
        if (TextUtils.isEmpty(s)) {
            s = MobclickAgent.getConfigParams(context, key);
        }
        return s;
    }
    
    public static String getString(Context context, String key, String defValue) {
        String s = getString(context, key);
        return !TextUtils.isEmpty(s) ? s : defValue;
    }
    
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        String s = getString(context, key);
        // Only the exact string "true" gives true, so "TRUE" gives false.
        return !TextUtils.isEmpty(s) ? "true".equals(s) : defValue;
    }
}
