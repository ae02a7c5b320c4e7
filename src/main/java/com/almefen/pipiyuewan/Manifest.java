/*
 * Declares the app's custom permission names as string constants, each scoped under the
 * com.almefen.pipiyuewan package prefix.
 */
package com.almefen.pipiyuewan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.almefen.pipiyuewan.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.almefen.pipiyuewan.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.almefen.pipiyuewan.permission.MIPUSH_RECEIVE";
    }
}
