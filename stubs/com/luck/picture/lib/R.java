/*
 * Stand-in for the resource ids of the picture selector library com.luck.picture.lib (whose
 * served build needs androidx) that the project's screens read: they point at the app's own
 * resources of the same name, so views looked up by them are the app's.
 */
package com.luck.picture.lib;

public final class R {

    public static final class id {
        public static final int toolbar = com.almefen.pipiyuewan.R.id.toolbar;
    }
}
