/*
 * Stand-in for the Bugly crash-report SDK: its service can't be had here (the served SDK connects to its
 * servers at init). It keeps the app id it is given and reports nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private static String sAppId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
    }
}
