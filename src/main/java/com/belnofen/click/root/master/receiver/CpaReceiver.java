/*
 * Handles a broadcast that carries a marshalled CpaInfo: it rebuilds the object, opens the app if
 * it is already installed, and otherwise offers to install an APK that has already been fully
 * downloaded.
 */
package com.belnofen.click.root.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.CpaInfo;
import com.belnofen.click.root.master.service.DownloadEntry;
import com.belnofen.click.root.master.util.AppUtils;

public class CpaReceiver extends BroadcastReceiver {
    private static final String TAG = CpaReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] byteExtra = intent.getByteArrayExtra("extra_cpa_data");
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(byteExtra, 0, byteExtra.length);
        // unmarshall leaves the read position at the end of the data, so it must be rewound before
        // readFromParcel.
        parcel.setDataPosition(0);
        CpaInfo cpaInfo = new CpaInfo();
        cpaInfo.readFromParcel(parcel);
        parcel.recycle();
        if (AppUtils.isAppInstalled(context, cpaInfo.packageName)) {
            AppUtils.launchApp(context, cpaInfo.packageName);
            return;
        }
        // Only an entry already in STATE_DOWNLOADED leads to a toast and an install; every other
        // state does nothing here.
        DownloadEntry entry = cpaInfo.createDownloadEntry();
        switch(entry.state) {
        case DownloadEntry.STATE_DOWNLOADED:
            AppUtils.showToast(context, context.getString(R.string.download_service_state_downloaded, cpaInfo.appName));
            AppUtils.installApk(context, entry.path);
            break;
        }
    }
}
