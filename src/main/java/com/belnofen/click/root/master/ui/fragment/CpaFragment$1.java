package com.belnofen.click.root.master.ui.fragment;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.receiver.CpaReceiver;
import com.belnofen.click.root.master.util.AppUtils;

final class CpaFragment$1 implements View.OnClickListener {
	final CpaFragment fragment;
	
	CpaFragment$1(CpaFragment cpafragment) {
		fragment = cpafragment;
	}
	
    public void onClick(View view) {
        // If the app is installed, it is launched; if the download state is 4, the file at
        // downloadEntry.path is installed; otherwise a download starts.
        if (AppUtils.isAppInstalled(fragment.appContext, fragment.cpaInfo.packageName)) {
            AppUtils.launchApp(fragment.appContext, fragment.cpaInfo.packageName);
        } else {
            if (fragment.downloadEntry.state == 4) {
                AppUtils.installApk(fragment.appContext, fragment.downloadEntry.path);
            } else {
                // Until the service has connected a tap does nothing. If any service call throws
                // RemoteException, the remaining calls and the toast are skipped.
                if (fragment.downloadService == null) {
                    return;
                }
                try {
                    // The task id from the service is stored on the entry, so later calls refer to
                    // this task.
                    fragment.downloadEntry.taskId = fragment.downloadService.addDownloadWithCallback(fragment.downloadEntry, fragment.downloadCallback);
                    
                    // The CpaInfo reaches CpaReceiver as raw parcel bytes under "extra_cpa_data",
                    // so the receiver must read the fields in the same order writeToParcel wrote
                    // them.
                    Parcel parcel = Parcel.obtain();
                    fragment.cpaInfo.writeToParcel(parcel);
                    parcel.setDataPosition(0);
                    
                    Intent intent = new Intent(fragment.appContext, CpaReceiver.class);
                    intent.putExtra("extra_cpa_data", parcel.marshall());
                    parcel.recycle();
                    // Extras do not count toward a PendingIntent's identity, so each app gets its
                    // own request code; both calls here resolve to this app's PendingIntent.
                    fragment.downloadService.addDownloadWithNotification(fragment.downloadEntry, true, fragment.cpaInfo.appName, PendingIntent.getBroadcast(
                            fragment.appContext, fragment.cpaInfo.packageName.hashCode(), intent, 0));
                    
                    fragment.downloadService.addDownloadWithIntent(fragment.downloadEntry, 
                            PendingIntent.getBroadcast(fragment.appContext, fragment.cpaInfo.packageName.hashCode(), intent, 0));
                    
                    AppUtils.showToast(fragment.appContext, fragment.getString(R.string.download_service_state_downloading, fragment.cpaInfo.appName));
                } catch (RemoteException e) {
                }
            }
        }
    }
}
