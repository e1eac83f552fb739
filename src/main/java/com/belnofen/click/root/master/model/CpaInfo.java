package com.belnofen.click.root.master.model;

import android.os.Parcel;

import com.belnofen.click.root.master.common.AppPaths;
import com.belnofen.click.root.master.service.DownloadEntry;

/**
 * A recommended app: its name, package, icon and APK download.
 */
public class CpaInfo {
    public String appName;
    public String packageName;
    public String iconUrl;
    public long size;
    public String apkUrl;

    /**
     * The download of the APK into the download folder, keyed by the package.
     */
    public DownloadEntry createDownloadEntry() {
        return new DownloadEntry(apkUrl, AppPaths.getDownloadDir(null) + packageName + ".apk", size, packageName);
    }

    public void writeToParcel(Parcel parcel) {
        parcel.writeString(appName);
        parcel.writeString(packageName);
        parcel.writeString(iconUrl);
        parcel.writeLong(size);
        parcel.writeString(apkUrl);
    }

    public void readFromParcel(Parcel parcel) {
        appName = parcel.readString();
        packageName = parcel.readString();
        iconUrl = parcel.readString();
        size = parcel.readLong();
        apkUrl = parcel.readString();
    }
}
