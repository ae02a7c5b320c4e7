/*
 * Stand-in for the configuration entry of the Umeng common SDK (com.umeng.commonsdk). The
 * served SDK's classes fail the JVM's bytecode verifier (class files of version 51 without
 * stack map frames), so they can't load under Robolectric. init keeps the app key, channel,
 * device type and push secret that MobclickAgent and PushAgent beside it use; no Umeng server
 * is reached.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static final String TAG = "UMConfigure";

    private static volatile String appKey;
    private static volatile String channel;
    private static volatile String pushSecret;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (TextUtils.isEmpty(appKey)) {
            Log.w(TAG, "no Umeng app key: statistics and push stay off");
            return;
        }
        UMConfigure.appKey = appKey;
        UMConfigure.channel = TextUtils.isEmpty(channel) ? "Unknown" : channel;
        UMConfigure.pushSecret = pushSecret;
        Log.i(TAG, "configured app " + appKey + " channel " + UMConfigure.channel
                + (deviceType == DEVICE_TYPE_BOX ? " (box)" : " (phone)"));
    }

    /** @return whether init was given an app key */
    public static boolean isInit(Context context) {
        return appKey != null;
    }
}
