/*
 * A Toast wrapper that keeps a failure inside the system toast (e.g. a bad window token on some
 * Android 7 builds) from crashing the app: show() logs it instead.
 */
package com.almefen.pipiyuewan.util.toastcompat;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class ToastCompat {
    private final Toast toast;

    private ToastCompat(Toast toast) {
        this.toast = toast;
    }

    public static ToastCompat makeText(Context context, CharSequence text, int duration) {
        return new ToastCompat(Toast.makeText(context, text, duration));
    }

    public void show() {
        try {
            toast.show();
        } catch (RuntimeException e) {
            Log.e("ToastCompat", "toast failed", e);
        }
    }
}
