package com.belnofen.click.root.master;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

/**
 * Makes real APK files (a binary manifest packed by Debian's aapt) and installs apps on the
 * test device.
 */
public final class TestApks {

    /** Writes an APK of the package and version to the path; a null versionName is left out. */
    public static File make(String path, String packageName, int versionCode, String versionName)
            throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        File manifest = new File(dir, "AndroidManifest.xml");
        try (FileWriter out = new FileWriter(manifest)) {
            out.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode
                    + (versionName == null ? "\"" : "\" android:versionName=\"" + versionName + "\"") + ">"
                    + "<application android:label=\"" + packageName + "\"/></manifest>");
        }
        File apk = new File(path);
        apk.getParentFile().mkdirs();
        apk.delete();
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath())
                .inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        return apk;
    }

    /**
     * Installs the app on the device with its APK at apkPath (made there); flags such as
     * ApplicationInfo.FLAG_SYSTEM mark system apps.
     */
    public static PackageInfo install(Context context, String packageName, String label,
            String apkPath, int flags) throws Exception {
        make(apkPath, packageName, 1, "1.0");
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = 1;
        info.versionName = "1.0";
        info.firstInstallTime = 1700000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apkPath;
        info.applicationInfo.publicSourceDir = apkPath;
        info.applicationInfo.flags = flags;
        info.applicationInfo.enabled = true;
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }
}
