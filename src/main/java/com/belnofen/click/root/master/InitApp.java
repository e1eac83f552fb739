/*
 * Reads a channel name through AppUtils under the key UMENG_CHANNEL when the application starts.
 * If that value is non-empty, it replaces the default channel stored in AppConfig.
 */
package com.belnofen.click.root.master;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.belnofen.click.root.master.util.AppUtils;

public class InitApp extends Application {

    private static final String tag = InitApp.class.getSimpleName();

    private Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this.getApplicationContext();

        // Override the default channel with the one packaged into the build
        String channel = AppUtils.getMetaData(context, "UMENG_CHANNEL");
        // A null or empty result leaves the default googleplay channel in place.
        if (!TextUtils.isEmpty(channel))
            AppConfig.channel = channel;
    }
}
