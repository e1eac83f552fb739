/* Stand-in for the WeChat SDK's response (share services are not rebuilt here): a result code. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
}
