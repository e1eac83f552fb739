package com.belnofen.click.root.master.model;

import android.content.pm.ApplicationInfo;

/**
 * An installed system app, with the type label the system app list shows.
 */
public class SystemAppInfo {
    public long id;
    public String name;
    public int type;
    public long size;
    public long time;
    public boolean selected;
    public ApplicationInfo applicationInfo;
}
