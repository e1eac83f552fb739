/* Stand-in for the ad SDK's app wall (ad services are not rebuilt here): shows nothing. */
package com.qq.e.ads.appwall;

import android.app.Activity;

public class APPWall {
    public APPWall(Activity activity, String appId, String posId) {
    }

    public void doShowAppWall() {
    }
}
