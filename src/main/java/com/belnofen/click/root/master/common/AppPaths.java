package com.belnofen.click.root.master.common;

import android.content.Context;
import android.os.Environment;

import com.belnofen.click.root.master.prefs.PrefUtils;

/**
 * Folders the app writes to on the external storage.
 */
public final class AppPaths {

    private static String root() {
        return Environment.getExternalStorageDirectory().getPath() + "/jumobile/";
    }

    /**
     * Downloaded files; ends with '/'. The folder needs no context, so null may be passed.
     */
    public static String getDownloadDir(Context context) {
        return root() + "download/";
    }

    /**
     * Backups of user apps: the folder chosen by the user ("backup_dir"), else the default one.
     */
    public static String getBackupDir(Context context) {
        return PrefUtils.getString(context, "backup_dir", root() + "backup");
    }

    /**
     * System apps removed into the recycle bin; ends with '/'.
     */
    public static String getRecycleBinDir(Context context) {
        return root() + "recycle/";
    }
}
