/*
 * Background scan of the installed applications that reports enabled user apps and updated system
 * apps (never this app itself) as AppItem objects through ScanCallback. Each valid app is checked
 * against a file in the backup directory and flagged as backed up when that file's length matches
 * the app size. The callback gets onStart, then onAppFound per reported app, then onFinished with
 * 0 on completion, 1 when isCancelled returns true or 2 when the package list is null. Every
 * callback runs on this scanning thread.
 */
package com.belnofen.click.root.master.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppScanThread extends Thread {
    private static final String TAG = AppScanThread.class.getSimpleName();
    private final Context context;

    public interface ScanCallback {
        void onStart();
        void onFinished(int result);
        void onAppFound(AppItem app);
        boolean isCancelled();
    }

    private ScanCallback callback = null;

    public AppScanThread(Context context, ScanCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        callback.onStart();

        // Flags 0 asks for no extra metadata per application.
        List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(0);
        if(appList == null) {
            callback.onFinished(2);
            return;
        }

        // Holds only this app's own package, and stays empty when getPackageName returns null.
        List<String> excludeList = new ArrayList<>();

        String myPackageName = AppUtils.getPackageName(context);
        if(myPackageName != null) excludeList.add(myPackageName);

        String backupPath = AppPaths.getBackupDir(context);
        File backupDir = new File(backupPath);

        for (ApplicationInfo apInfo : appList) {
            // Cancellation is polled once per package, so a cancel takes effect before the next
            // app is examined, not in the middle of one.
            if(callback.isCancelled()) {
                callback.onFinished(1);
                return;
            }

            if(!excludeList.contains(apInfo.packageName)) {
                if(AppScanThread.shouldScan(apInfo)) {
                    AppItem app = new AppItem(apInfo);
                    if(app.isValid(context)) {
                        File backupFile = new File(backupDir.toString() + "/" + app.getBackupFileName(context));
                        if(backupFile.exists()) {
                            try {
                                // Only an exact size match counts, e.g. a 3 MB file for a 5 MB app
                                // stays not backed up; a failing length check also leaves the flag
                                // false.
                                if(backupFile.length() == app.size) app.backedUp = true;
                            } catch (Exception e) {

                            }
                        }

                        callback.onAppFound(app);
                    }
                }
            }
        }

        callback.onFinished(0);
    }

    /**
     * Disabled apps are skipped. User apps and updated system apps pass, and plain system apps do
     * not.
     */
    public static boolean shouldScan(ApplicationInfo apInfo) {
        if(!apInfo.enabled) return false;

        // Updated system apps also carry FLAG_SYSTEM, so this test has to come before the plain
        // system check.
        if((apInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) return true;
        if((apInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==0 ) return true;

        return false;
    }
}
