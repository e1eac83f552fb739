/*
 * Stand-in for the umeng analytics SDK (not rebuilt here): calls are logged through a_2.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.a.a_2;

public final class MobclickAgent {
    public static void onResume(Context context) {
        a_2.b(context);
    }

    public static void onPause(Context context) {
        a_2.a(context);
    }

    public static void onEvent(Context context, String event) {
        a_2.a(context, event);
    }
}
