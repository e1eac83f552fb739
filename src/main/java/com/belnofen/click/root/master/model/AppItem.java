package com.belnofen.click.root.master.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * An installed app; isValid reads what the lists show about it.
 */
public class AppItem {
    /** The app can live on the external storage (SD card). */
    public static final int LOCATION_EXTERNAL = 1;
    /** The app stays in the phone's storage. */
    public static final int LOCATION_INTERNAL = 2;

    public long id;
    public String name;
    public long size;
    public String version;
    public long time;
    public boolean selected;
    public boolean backedUp;
    public final ApplicationInfo applicationInfo;

    public AppItem(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
        this.id = applicationInfo.uid;
    }

    /**
     * Reads name, size, version and install time; false when the package or its APK is gone.
     */
    public boolean isValid(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(applicationInfo.packageName, 0);
            File apk = new File(applicationInfo.sourceDir);
            if (!apk.exists()) {
                return false;
            }
            name = String.valueOf(applicationInfo.loadLabel(pm));
            version = info.versionName;
            size = apk.length();
            time = info.firstInstallTime > 0 ? info.firstInstallTime : apk.lastModified();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The backup's file name: package and version, e.g. "com.example_1.0.apk"; without a
     * version "com.example.apk".
     */
    public String getBackupFileName(Context context) {
        return applicationInfo.packageName + (version == null ? "" : "_" + version) + ".apk";
    }

    /**
     * LOCATION_EXTERNAL when the app is on the SD card or its manifest lets it go there.
     */
    public int getLocation(Context context) {
        if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
            return LOCATION_EXTERNAL;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
            if (info.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                    || info.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
                return LOCATION_EXTERNAL;
            }
        } catch (Exception e) {
            // gone
        }
        return LOCATION_INTERNAL;
    }
}
