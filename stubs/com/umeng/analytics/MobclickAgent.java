/*
 * Stand-in for the umeng analytics / online-config SDK (not rebuilt here). Events and page calls
 * are logged; getConfigParams reads online-config values from a local SharedPreferences store
 * ("umeng_online_config") so a setting can point a value at this machine.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    public static final String STORE = "umeng_online_config";

    /** Online-config value for the key, null when unset. */
    public static String getConfigParams(Context context, String key) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void onResume(Context context) {
        Log.i("umeng", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("umeng", "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.i("umeng", "event " + event);
    }

    /** Records an event with a label. */
    public static void onEvent(Context context, String event, String label) {
        Log.i("umeng", "event " + event + "=" + label);
    }
}
