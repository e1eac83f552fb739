/*
 * Loads list-row icons and keeps each one in a map for the life of the loader. App rows go through
 * the package manager, keyed by source path plus package name. File and recycle-bin rows go
 * through a throwaway AppFileInfo, keyed by the path alone. The map stores whatever loadIcon
 * returned, so a null icon is stored too, and later calls return that null without loading again.
 */
package com.belnofen.click.root.master.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import com.belnofen.click.root.master.model.AppFileInfo;
import com.belnofen.click.root.master.model.AppItem;
import com.belnofen.click.root.master.model.RecycleBinItem;
import com.belnofen.click.root.master.model.SystemAppInfo;

import java.util.HashMap;

/**
 * Loads the icons of the list rows, each once: installed apps from the system, APK files and
 * recycle-bin backups from their archives. Null when there is none.
 */
public final class IconLoader {
    private final Context context;
    /**
     * Shared by both lookup paths. App keys append the package name to the path, so an app key and
     * a bare file path for the same APK are separate entries.
     */
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

    public IconLoader(Context context) {
        this.context = context;
    }

    public Drawable load(AppItem item) {
        return load(item.applicationInfo);
    }

    public Drawable load(SystemAppInfo item) {
        return load(item.applicationInfo);
    }

    public Drawable load(AppFileInfo item) {
        return loadFile(item.sourceDir);
    }

    public Drawable load(RecycleBinItem item) {
        return loadFile(item.path);
    }

    private Drawable load(ApplicationInfo info) {
        // Example: sourceDir /data/app/a.apk with package com.a gives the key
        // /data/app/a.apkcom.a.
        String key = info.sourceDir + info.packageName;
        if (!cache.containsKey(key)) {
            cache.put(key, info.loadIcon(context.getPackageManager()));
        }
        return cache.get(key);
    }

    private Drawable loadFile(String path) {
        if (!cache.containsKey(path)) {
            // The AppFileInfo exists only to reach its loadIcon for this path; no other field of
            // it is set.
            AppFileInfo file = new AppFileInfo();
            file.sourceDir = path;
            cache.put(path, file.loadIcon(context));
        }
        return cache.get(path);
    }
}
