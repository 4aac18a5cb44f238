/*
 * Holds one media item as a value, carried through Intents as Serializable. Identity is the path
 * alone, with hashCode kept consistent so it also works in hashed collections.
 */
package com.mellarix.pickphotoview.model;

import java.io.Serializable;

/**
 * One picture or video found by the picker: its file path, mime type, size in bytes and, for a
 * video, its duration in milliseconds. Two Photo objects are the same item when their paths are
 * equal, so a selection that went through an Intent still matches the grid's items.
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private String mimetype;
    private long size;
    private long duration;

    public Photo(String path, String mimetype, long size, long duration) {
        this.path = path;
        // A null mime type becomes "", so callers may call contains() on it without a null check.
        this.mimetype = mimetype == null ? "" : mimetype;
        this.size = size;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getMimetype() {
        return mimetype;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Photo)) return false;
        Photo other = (Photo) o;
        // Two items with null paths count as equal. Size, type and duration are ignored, so an
        // item rescanned with a new size still matches an old selection.
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
