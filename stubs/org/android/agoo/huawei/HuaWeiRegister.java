/*
 * Stand-in for the Huawei vendor push channel of the Umeng push SDK (org.android.agoo.huawei),
 * which no registry serves. Huawei's push service is not on this machine: register only notes
 * whether the device is a Huawei/Honor one and, if so, that the channel was asked for; no token
 * ever arrives, so pushes keep coming through the Umeng channel alone.
 */
package org.android.agoo.huawei;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class HuaWeiRegister {

    private static final String TAG = "HuaWeiRegister";

    public static void register(Context context) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!maker.contains("huawei") && !maker.contains("honor")) {
            Log.i(TAG, "not a Huawei device (" + Build.MANUFACTURER + "), channel not registered");
            return;
        }
        Log.i(TAG, "Huawei push channel requested for " + context.getPackageName()
                + "; the Huawei push service is not available here");
    }
}
