/*
 * Keeps one process-wide tracker that holds the application context, and sends each screen's start
 * and end as analytics events with the page name as the value.
 */
package com.belnofen.click.root.master.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Reports the screens that open and close to the analytics.
 */
public final class PageTracker {
    private static PageTracker instance;
    private final Context context;

    private PageTracker(Context context) {
        // The application context is kept instead of the caller's, so the singleton holds no
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized PageTracker getInstance(Context context) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (instance == null) {
            instance = new PageTracker(context);
        }
        return instance;
    }

    public void onPageStart(String page) {
        MobclickAgent.onEvent(context, "page_start", page);
    }

    public void onPageEnd(String page) {
        MobclickAgent.onEvent(context, "page_end", page);
    }
}
