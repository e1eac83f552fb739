/*
 * Invisible activity that receives WeChat callbacks: onCreate registers the app ID from online
 * config and passes the launching intent to the SDK, which calls back onResp, where the share
 * result is recorded as an analytics event before the activity closes.
 */
package com.belnofen.click.root.master.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnofen.click.root.master.config.OnlineConfig;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        context = getApplicationContext();
        try {

            String weixin = OnlineConfig.getString(getApplicationContext(), "weixin_appid");
            // An empty or missing online value falls back to the built-in ID, so registration and
            // intent handling still run.
            if (TextUtils.isEmpty(weixin)) {
                weixin = "YOUR_WEIXIN_APP_ID";
            }
            api = WXAPIFactory.createWXAPI(this, weixin);
            api.registerApp(weixin);
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
        }
    }
    @Override
    public final void onResp(BaseResp resp) {
        // Any code other than -4, -2 or 0 records no event but still reaches finish.
        switch (resp.errCode) {
            case -4:
                MobclickAgent.onEvent(context, "weixin_share_denied");
                break;
            case -2:
                MobclickAgent.onEvent(context, "weixin_share_canceled");
                break;
            case 0:
                MobclickAgent.onEvent(context, "weixin_share_succeed");
                break;
        }
        // The activity has no visible UI, so it closes after every response.
        finish();
    }
}
