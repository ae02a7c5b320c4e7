/*
 * Stand-in for the RongCloud IM SDK (io.rong.common): the SDK's log helper, writing to the Android log.
 */
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
