package com.almefen.pipiyuewan.widgt;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * A main-thread Handler whose dispatch logs, instead of throwing, what handling one message
 * throws, so a failing timer callback does not bring the app down.
 */
public class SafeDispatchHandler extends Handler {

    private static final String TAG = "SafeDispatchHandler";

    public SafeDispatchHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void dispatchMessage(Message msg) {
        try {
            super.dispatchMessage(msg);
        } catch (Exception e) {
            Log.e(TAG, "dispatchMessage error, what=" + msg.what, e);
        }
    }
}
