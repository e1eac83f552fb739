/*
 * Stand-in for the umeng analytics / online-config SDK (not rebuilt here). Events and page calls
 * are logged; b(Context, key) reads online-config values from a local SharedPreferences store
 * ("umeng_online_config") so a setting can point a value at this machine.
 */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    public static final String STORE = "umeng_online_config";

    /** Online-config value for the key, null when unset. */
    public static String b(Context context, String key) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Records an event. */
    public static void a(Context context, String event) {
        Log.i("umeng", "event " + event);
    }

    /** Records a property value. */
    public static void a(Context context, String key, String value) {
        Log.i("umeng", "property " + key + "=" + value);
    }

    /** Page resume. */
    public static void b(Context context) {
        Log.i("umeng", "resume " + context.getClass().getSimpleName());
    }

    /** Page pause. */
    public static void a(Context context) {
        Log.i("umeng", "pause " + context.getClass().getSimpleName());
    }
}
