/*
 * Gathers static helpers for an Android app: reading manifest meta-data, checking and launching
 * packages, sending view intents to the installer, market and settings screens, showing toasts,
 * formatting sizes and versions, reading assets, listing storage roots, and probing URLs with HEAD
 * requests. Every intent built here goes through startActivity, which adds the new-task flag for
 * non-activity contexts and turns a failed start into a toast. The download helpers build on
 * readObject and writeObject: a content size is serialized as a Long into a sibling file named
 * after the temporary path plus ".size", so saveSize, readSavedSize and deleteSavedSize must be
 * given the same path.
 */
package com.belnofen.click.root.master.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belnofen.click.root.master.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared helpers: packages, intents, messages, formatting, files and URLs.
 */
public final class AppUtils {

    public static String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required, or metaData comes back null; an unknown package lands in
            // the catch.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // A value stored under the key that is not a string also gives null.
            return data != null ? data.getString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only asks whether the package is known; an unknown one throws
            // NameNotFoundException, which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        // The launch intent is null when the package is missing or has no launcher activity, and
        // then nothing happens and no toast is shown.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    /**
     * Hands the APK file to the system installer.
     */
    public static void installApk(Context context, String path) {
        startActivity(context, new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(path)), "application/vnd.android.package-archive"));
    }

    /**
     * Asks the market for the package.
     */
    public static void installApp(Context context, String packageName) {
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName)));
    }

    public static void searchInMarket(Context context, String packageName) {
        // Encoding keeps spaces and symbols in the name from breaking the query parameter.
        startActivity(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=" + Uri.encode(packageName))));
    }

    /**
     * Opens the file with the app that handles its type; an APK goes to the installer.
     */
    public static void openFile(Context context, String path) {
        // Lower-casing lets "A.APK" count as an APK too.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase(Locale.US);
        if ("apk".equals(extension)) {
            installApk(context, path);
            return;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        startActivity(context, new Intent(Intent.ACTION_VIEW).setDataAndType(
                Uri.fromFile(new File(path)), type != null ? type : "*/*"));
    }

    /**
     * Opens the system screen of the app, where it can be stopped, moved, cleared or uninstalled.
     */
    public static void performAppAction(Activity activity, String packageName) {
        startActivity(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)));
    }

    /**
     * Starts the intent's activity; a toast tells when no app takes it.
     */
    public static void startActivity(Context context, Intent intent) {
        // A non-activity context has no task to start the activity in, so it needs
        // FLAG_ACTIVITY_NEW_TASK; the flag is added to the caller's own intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // No app resolving the intent throws ActivityNotFoundException, and any other
            // exception also ends in the toast.
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, R.string.common_no_app_found);
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A byte count for display, e.g. 1536 gives "1.50 KB".
     */
    public static String formatFileSize(long size) {
        // Bytes print without decimals, e.g. 512 gives "512 B".
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // The unit index starts at -1 because any size from 1024 up runs the loop at least once,
        // so the first division lands on KB; 3221225472 divides three times to 3.0 and index 2,
        // giving "3.00 GB".
        int unit = -1;
        // The index cap stops at TB, so 1024 TB prints as "1024.00 TB" instead of overrunning the
        // array.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.US keeps the dot as the decimal separator on every device.
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    /**
     * A version name for display; a missing one gives the default text.
     */
    public static String formatVersion(Context context, String version) {
        if (version == null) {
            return context.getString(R.string.user_app_version_default);
        }
        return context.getString(R.string.common_version, version);
    }

    public static String formatString(Context context, int resId, String[] args) {
        // The cast spreads the array into separate format arguments instead of passing it as a
        // single one.
        return String.format(context.getString(resId), (Object[]) args);
    }

    /**
     * The text of an asset file, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding happens once all bytes are collected, so a multibyte character split across
            // two buffer reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The roots of the mounted storages: the primary one first, then each secondary one.
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        // The primary root goes in first; when the first app directory maps to the same root, the
        // contains check skips it.
        paths.add(Environment.getExternalStorageDirectory().getPath());
        // There is one app-specific directory per storage, and an entry is null when that storage
        // is not currently available.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getPath();
            // Cutting at the marker turns "/storage/ABCD-1234/Android/data/pkg/files" into
            // "/storage/ABCD-1234"; a path without the marker is kept whole.
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                path = path.substring(0, index);
            }
            if (!paths.contains(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * The file name in the URL, e.g. "http://host/dir/a.apk?x=1" gives "a.apk".
     */
    public static String getFileNameFromUrl(String url) {
        String name = url;
        // The query is removed before the slash search, so a slash inside the query cannot be
        // taken as the name's start.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // With no slash, lastIndexOf gives -1 and the whole string is returned.
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * The file name in the URL without its extension, e.g. "a.apk".
     */
    public static String getFileName(String url) {
        String name = getFileNameFromUrl(url);
        int dot = name.lastIndexOf('.');
        // Requiring the dot past index 0 keeps ".hidden" whole; "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static Object readObject(String path) {
        try {
            // A missing file, bad data or an unknown class all give null, the same as a stored
            // null.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean writeObject(String path, Serializable object) {
        try {
            // FileOutputStream replaces any existing content of the file.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Last-Modified time of the URL's content, -1 when unknown.
     */
    public static long getUrlTimestamp(Context context, String url) {
        HttpURLConnection connection = head(url);
        if (connection == null) {
            return -1;
        }
        // getLastModified gives 0 when the header is absent, which is mapped to -1.
        long time = connection.getLastModified();
        connection.disconnect();
        return time > 0 ? time : -1;
    }

    /**
     * Size of the URL's content, -1 when unknown.
     */
    public static long getFileSize(Context context, String url) {
        HttpURLConnection connection = head(url);
        if (connection == null) {
            return -1;
        }
        // getContentLengthLong already gives -1 when the length is not known, so it passes through
        // unchanged.
        long size = connection.getContentLengthLong();
        connection.disconnect();
        return size;
    }

    private static HttpURLConnection head(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HEAD asks for headers only, so the content itself is not downloaded.
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.connect();
            // Only 2xx responses hand back the still-open connection, which the caller must
            // disconnect; redirects are followed by default, so a redirect ending in 2xx counts.
            if (connection.getResponseCode() / 100 == 2) {
                return connection;
            }
            connection.disconnect();
        } catch (Exception e) {
            // unreachable
        }
        return null;
    }

    /**
     * The content size recorded for a partly downloaded file, -1 when none.
     */
    public static long readSavedSize(String tmpPath) {
        Object size = readObject(tmpPath + ".size");
        // A failed read or any stored object other than a Long gives -1.
        return size instanceof Long ? (Long) size : -1;
    }

    public static void saveSize(String tmpPath, long size) {
        writeObject(tmpPath + ".size", Long.valueOf(size));
    }

    public static void deleteSavedSize(String tmpPath) {
        // The result is ignored, so a missing size file is not an error.
        new File(tmpPath + ".size").delete();
    }

    /**
     * Makes a downloaded file readable by other apps, so the installer can open it.
     */
    public static void makeWorldReadable(String path) {
        // Passing false for ownerOnly grants read access to every user, not only the owner.
        new File(path).setReadable(true, false);
    }
}
