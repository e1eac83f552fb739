/* Stand-in for the WeChat SDK's result handler (share services are not rebuilt here). */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
