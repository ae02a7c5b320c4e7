/*
 * Stand-in for the Xiaomi vendor push channel of the Umeng push SDK (org.android.agoo.xiaomi),
 * which no registry serves. Xiaomi's push service is not on this machine: register only checks
 * the app id and key and whether the device is a Xiaomi one, and notes the request; no token ever
 * arrives, so pushes keep coming through the Umeng channel alone.
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class MiPushRegistar {

    private static final String TAG = "MiPushRegistar";

    public static void register(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "Xiaomi push app id or key missing, channel not registered");
            return;
        }
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!maker.contains("xiaomi")) {
            Log.i(TAG, "not a Xiaomi device (" + Build.MANUFACTURER + "), channel not registered");
            return;
        }
        Log.i(TAG, "Xiaomi push channel requested for " + context.getPackageName() + " (app " + appId
                + "); the Xiaomi push service is not available here");
    }
}
