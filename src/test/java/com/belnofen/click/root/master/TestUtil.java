package com.belnofen.click.root.master;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests.
 */
public final class TestUtil {

    /** Sets an online-config value (the analytics stand-in's local store). */
    public static void setOnlineConfig(Context context, String key, String value) {
        context.getSharedPreferences("umeng_online_config", 0).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
