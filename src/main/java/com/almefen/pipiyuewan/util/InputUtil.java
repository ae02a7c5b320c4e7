/*
 * Shows the soft keyboard, or hides it for the window of a given text field.
 */
package com.almefen.pipiyuewan.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.View;

public class InputUtil {

    /**
     * The context must not be null here, since it is used directly to get the input method
     * service.
     */
    public static void showInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With an activity that has a focused view, the keyboard opens for that view;
            // otherwise the keyboard state is toggled, which closes it if it is already showing.
            View focused = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
            if (focused != null) {
                imm.showSoftInput(focused, InputMethodManager.SHOW_FORCED);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    /**
     * Behaves like ImeUtil.hideIME: nothing happens on a null context or field, and hiding goes
     * through the field's window token.
     */
    public static void softInputHideWithEText(Context context, View editText) {
        if (context == null || editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
