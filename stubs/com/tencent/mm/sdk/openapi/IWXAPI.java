/*
 * Stand-in for the WeChat SDK's API object (share services are not rebuilt here): handing an
 * intent to a handler passes on the result code that the intent carries ("_wxapi_baseresp_errcode").
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {
    public static final String EXTRA_ERROR_CODE = "_wxapi_baseresp_errcode";

    /** Registers the app id. */
    public boolean registerApp(String appId) {
        return true;
    }

    /** Hands the result carried by the intent to the handler; false when the intent has none. */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
        handler.onResp(resp);
        return true;
    }
}
