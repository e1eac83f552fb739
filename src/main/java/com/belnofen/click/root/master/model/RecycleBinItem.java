package com.belnofen.click.root.master.model;

/**
 * An app kept in the recycle bin: its backed-up APK file.
 */
public class RecycleBinItem {
    public long id;
    public String name;
    public long size;
    public boolean selected;
    /** The backup file in the recycle bin. */
    public String path;
    /** Where the APK was in the system, to restore it there. */
    public String originalPath;
}
