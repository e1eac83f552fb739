package com.belnofen.click.root.master.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An APK file on the storage. installState: 0 not installed, 1 older than the installed version,
 * 2 the installed version, 3 newer.
 */
public class AppFileInfo {
    public long id;
    public String appName;
    public String packageName;
    public String sourceDir;
    public String version;
    public long size;
    public long time;
    public boolean checked;
    public int installState;

    /**
     * The icon stored in the archive, or null.
     */
    public Drawable loadIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(sourceDir, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        app.sourceDir = sourceDir;
        app.publicSourceDir = sourceDir;
        return app.loadIcon(pm);
    }

    public int versionCode;
}
