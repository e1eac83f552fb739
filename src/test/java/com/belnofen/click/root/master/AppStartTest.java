/*
 * Robolectric tests of start-up and the WeChat share callback. They check that the channel comes
 * from manifest metadata at onCreate, and that a cancelled share result logs an event and closes
 * the activity.
 */
package com.belnofen.click.root.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;

import com.belnofen.click.root.master.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void channelMetaDataReplacesTheDefaultOnlyWhenSet() {
        InitApp app = (InitApp) RuntimeEnvironment.getApplication();
        // Before any metadata is set, the channel is the default.
        assertEquals("googleplay", AppConfig.channel);

        PackageInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new Bundle();
        }
        // The value goes into the package manager's stored PackageInfo, so the onCreate run again
        // by hand reads it.
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", "store_b");
        app.onCreate();
        assertEquals("store_b", AppConfig.channel);
        // The channel is static, so it is put back for the tests that run after this one.
        AppConfig.channel = "googleplay";
    }

    @Test
    public void shareResultRecordsItsEventAndFinishes() {
        ShadowLog.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_baseresp_errcode", -2);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("umeng")) {
            // Any INFO entry under the umeng tag with exactly that message counts; the |= keeps a
            // match once found.
            recorded |= item.type == Log.INFO && item.msg.equals("event weixin_share_canceled");
        }
        assertTrue(recorded);
    }
}
