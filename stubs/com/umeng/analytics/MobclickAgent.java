/*
 * Stand-in for the statistics agent of the Umeng analytics SDK (com.umeng.analytics). The
 * served SDK's classes fail the JVM's bytecode verifier, so they can't load under Robolectric,
 * and its server can't be reached. Page sessions (onResume/onPause) and custom events are
 * written to the log under the tag "MobclickAgent" once UMConfigure.init has had an app key,
 * and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;
import java.util.WeakHashMap;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<Context, Long> resumedAt = new WeakHashMap<>();

    public static synchronized void onResume(Context context) {
        if (context == null || !UMConfigure.isInit(context)) {
            return;
        }
        resumedAt.put(context, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        if (context == null || !UMConfigure.isInit(context)) {
            return;
        }
        Long start = resumedAt.remove(context);
        if (start != null) {
            Log.i(TAG, "page " + context.getClass().getSimpleName() + " shown "
                    + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        if (context == null || eventId == null || !UMConfigure.isInit(context)) {
            return;
        }
        Log.i(TAG, "event " + eventId + (attributes == null || attributes.isEmpty() ? "" : " " + attributes));
    }
}
