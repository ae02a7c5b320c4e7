/*
 * Stand-in for the picked-media entry of the picture selector library com.luck.picture.lib,
 * whose served build needs androidx: one picked file, its path being the uri string the picker
 * handed back.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
