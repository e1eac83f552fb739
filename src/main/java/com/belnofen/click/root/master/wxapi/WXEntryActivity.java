package com.belnofen.click.root.master.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belnofen.click.root.master.config.OnlineConfig;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.d;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.i;
import com.umeng.a.a_2;

public class WXEntryActivity extends Activity implements e {

    private d api;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        context = getApplicationContext();
        try {

            String weixin = OnlineConfig.getString(getApplicationContext(), "weixin_appid");
            // A null or empty config value falls back to the literal, so the calls below never get
            // an empty id.
            if (TextUtils.isEmpty(weixin)) {
                weixin = "YOUR_WEIXIN_APP_ID";
            }
            api = i.a(this, weixin);
            api.a(weixin);
            api.a(getIntent(), this);
        } catch (Exception e) {
        }
    }
    @Override
    public final void a(b req) {
        // Only codes -4, -2 and 0 record an event; any other code records nothing.
        switch (req.a) {
            case -4:
                a_2.a(context, "weixin_share_denied");
                break;
            case -2:
                a_2.a(context, "weixin_share_canceled");
                break;
            case 0:
                a_2.a(context, "weixin_share_succeed");
                break;
        }
        // Runs for every code, so this hidden activity always closes after one result.
        finish();
    }
}
