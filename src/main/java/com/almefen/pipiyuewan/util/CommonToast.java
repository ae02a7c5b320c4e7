/*
 * Shows toasts on the main thread by posting one shared runnable to a main-looper handler. Each
 * call first removes any still-queued post, so rapid calls made before the looper runs collapse
 * into one toast with the latest text and duration. Resource-id overloads resolve the string
 * through the application context first.
 */
package com.almefen.pipiyuewan.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.util.toastcompat.ToastCompat;

public class CommonToast {
	private static final String TAG = "CommonToast";
	
	private static Handler mUiHandler;
	private static RunnableEx mToastRunable;
	private static int mToastDuration;
	
	private static void show(final String text, final int duration, final boolean center) {
		if (mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper());
		}
		if (mToastRunable == null) {
			// A single shared runnable is reused; it reads the duration set by the latest call.
			mToastRunable = new RunnableEx() {
				@Override
				public void run() {
					try {
						String msg = (String) getArg();
                        // Uses the application's base context, so callers need no activity; any
                        // failure is only logged.
                        ToastCompat toast = ToastCompat.makeText(VactorApplication.getInstance().getBaseContext(), msg, mToastDuration);
						toast.show();
					} catch (Exception e) {
						Log.e(TAG, "error=" + e);
					}
				}
			};
		}

		// Only a post that has not yet run is dropped; a toast already showing stays.
		mUiHandler.removeCallbacks(mToastRunable);
		mToastRunable.setArg(text);
		mToastDuration = duration;
		mUiHandler.post(mToastRunable);
	}

	/**
	 * If the application context or its resources are null, nothing is shown.
	 */
	private static void show(int resId, int duration, boolean center) {
		if (VactorApplication.getInstance().getBaseContext() != null &&
				VactorApplication.getInstance().getBaseContext().getResources() != null) {
			String s = VactorApplication.getInstance().getBaseContext().getResources().getString(resId);
			show(s, duration, center);
		}
	}
	
	public static void show(String text) {
		show(text, Toast.LENGTH_SHORT, false);
	}
	
	public static void show(String text, int duration) {
		show(text, duration, false);
	}

	/**
	 * The resource-id overload defaults to LENGTH_LONG, unlike the String overload's LENGTH_SHORT.
	 */
	public static void show(int text) {
		show(text, Toast.LENGTH_LONG, false);
	}

	public static void show(int text, int duration) {
		show(text, duration, false);
	}
	
	public static void showCenter(String text) {
		show(text, Toast.LENGTH_LONG, true);
	}
	
	public static void showCenter(int res) {
		show(res, Toast.LENGTH_LONG, true);
	}
	
	public static abstract class RunnableEx implements Runnable {
		private Object mArg;
		public void setArg(Object arg) {
			mArg = arg;
		}
		public Object getArg() {
			return mArg;
		}
	}
}
