/*
 * Styles dialog windows with a transparent background and the dialogBottom animation, either at
 * full display width along the bottom or at a fraction of the width in the center. Also builds a
 * top-anchored custom toast whose view can be made clickable. The toast's window flags are
 * rewritten through reflection before it is shown.
 */
package com.almefen.pipiyuewan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.pipiyuewan.R;

import java.lang.reflect.Method;

public class DialogUtil {

	public static void Dialog_WidthSetting(Dialog pDialog) {
		Window win = pDialog.getWindow();
		win.setWindowAnimations(R.style.dialogBottom);
		win.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = win.getAttributes();
		Display display = win.getWindowManager().getDefaultDisplay();
		lp.width = display.getWidth();
		lp.gravity = Gravity.BOTTOM;
		if (lp.gravity == Gravity.BOTTOM) {
			// y = 0 leaves no vertical offset from the bottom edge.
			lp.y = 0;
		}
		win.setAttributes(lp);
	}
	public static void Dialog_WidthCenterSetting(Dialog pDialog) {
		Dialog_WidthCenterSetting(pDialog,0.7f);
	}
	public static void Dialog_WidthCenterSetting(Dialog pDialog,float widthPersent) {
		Window win = pDialog.getWindow();
		win.setWindowAnimations(R.style.dialogBottom);
		win.setBackgroundDrawableResource(android.R.color.transparent);

		WindowManager.LayoutParams lp = win.getAttributes();
		Display display = win.getWindowManager().getDefaultDisplay();
		// widthPersent is a fraction of the display width: 0.7 on a 1080-pixel display gives 756,
		// and the overload above uses 0.7.
		lp.width = (int) (display.getWidth() * widthPersent);
		lp.gravity = Gravity.CENTER;
		win.setAttributes(lp);
	}

	public static void showToastNotification(Context context, String s) {
		showToastNotification(context, s, null);
	}

	public static void showToastNotification(Context context, String msg, View.OnClickListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.toast_notification, null);
		TextView msgText = (TextView) root.findViewById(R.id.msg);
		msgText.setText(msg);
		final Toast toast = new Toast(context);
		// The 30 dp offset below the top is converted to pixels for the current display density.
		toast.setGravity(Gravity.TOP, 0, (int) DimensionUtil.dpToPx(context, 30f));
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(root);
		changeToastWinParams(toast);
		if (listener != null) {
			// Clicking cancels the toast before passing the click on; with no listener, the view
			// gets no click handler.
			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toast.cancel();
					listener.onClick(view);
				}
			});
		}
		toast.show();
	}

	private static void changeToastWinParams(Toast toast) {
		try {
			// If the method is missing or the call fails, the exception is swallowed and the toast
			// keeps its default window parameters.
			Method getParams = Toast.class.getMethod("getWindowParams");
			final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) getParams.invoke(toast);
			int NOT_FOCUSABLE = 0x00000008;
			int FLAG_KEEP_SCREEN_ON = 0x00000080;
			// Replaces the toast window flags: not focusable, keep screen on
			lp.flags = NOT_FOCUSABLE | FLAG_KEEP_SCREEN_ON;
		}catch (Exception ignored) {
		}
	}
}
