package com.belnofen.click.root.master.model;

/**
 * A folder in the directory chooser.
 */
public class DirectoryItem {
    public long id;
    public String name;
}
