/*
 * Keeps one dialog at a time for a context held weakly. Each show method first calls
 * checkActivityValid, dismisses any dialog still showing, then replaces mDialog with a new one.
 * showOkCancelFollowDialog builds a plain AlertDialog and fills a fixed layout with a title, a
 * message and two buttons; each button dismisses the dialog and then calls the listener.
 * showDialog wraps an IBaseDialog in NormalDialog and hands the shown dialog to its init.
 * NormalDialog's dismiss can hide the soft keyboard first.
 */
package com.almefen.pipiyuewan.voiceroom.widget.dialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.ImeUtil;
import com.yy.mobile.plugin.homepage.ui.utils.dialog.IEditableDialog;

import java.lang.ref.WeakReference;

/**
 * 对话框的管理类，统一了AlertDailog的弹出方式
 * 没有使用AlertDialog自带的按钮，为自定义按钮
 */
public class DialogLinkManager {

    /**
     * Replaced on every show call; the constructor's first dialog gives checkActivityValid a
     * dialog to check before anything is shown.
     */
    public Dialog mDialog;
    /**
     * Weak so the manager does not keep the context alive; every read must cope with get()
     * returning null.
     */
    public WeakReference<Context> mContext;
    /**
     * Built once from the constructor's context and reused by showOkCancelFollowDialog to create a
     * fresh AlertDialog on each call.
     */
    public AlertDialog.Builder mBuilder;
    /**
     * Set only when the constructor gets a null context; holds the caller's stack trace.
     */
    private String mStackTraceString;
    private static final String TAG = "DialogLinkManager";

    public static class NormalDialog extends AlertDialog {

        /**
         * Supplies the dialog content; dismiss checks it for IEditableDialog to decide on hiding
         * the keyboard.
         */
        private final IBaseDialog baseDialog;

        NormalDialog(Context context, IBaseDialog dialog) {
            super(context);
            baseDialog = dialog;
        }


        @Override
        public void show() {
            super.show();
        }

        public IBaseDialog getBaseDialog() {
            return baseDialog;
        }


        @Override
        public void dismiss() {
            // The keyboard is hidden only when the editable content asks for it and focus sits on
            // a TextView, which includes any EditText.
            if (baseDialog instanceof IEditableDialog) {
                if (((IEditableDialog) baseDialog).needDismissHideSoftInput()) {
                    View view = getCurrentFocus();
                    if (view instanceof TextView) {
                        ImeUtil.hideIME(getContext(), view);
                    }

                }
            }
            // Dismiss is skipped entirely when the context is not an activity that still exists,
            // so a dialog on a destroyed activity stays in place.
            if (isValidContext(getContext())) {
                super.dismiss();
            }
        }

        private boolean isValidContext(Context context) {
            if (context == null) return false;
            if (context instanceof Activity) {
                return isValidActivity((Activity) context);
            }
            // A wrapper counts only when its chain of base contexts leads to an activity; an
            // application context returns false.
            if (context instanceof ContextWrapper) {
                return isValidContextWrapper((ContextWrapper) context);
            }
            return false;
        }

        private boolean isValidContextWrapper(ContextWrapper context) {
            Context baseContext = context.getBaseContext();
            // Unwraps until the first Activity or a non-wrapper; a ContextThemeWrapper around an
            // Activity resolves in one step.
            while (baseContext instanceof ContextWrapper && !(baseContext instanceof Activity)) {
                baseContext = ((ContextWrapper) baseContext).getBaseContext();
            }
            if (baseContext == null || !(baseContext instanceof Activity)) return false;
            return isValidActivity((Activity) baseContext);
        }

        /**
         * A finishing activity is treated as valid until it is destroyed.
         */
        private boolean isValidActivity(Activity activity) {
            if (!activity.isFinishing()) return true;
            // isDestroyed exists only from API 17, so on older versions a finishing activity
            // returns false here.
            if (Build.VERSION.SDK_INT >= 17) {
                if (!activity.isDestroyed()) {
                    return true;
                }
            }
            return false;
        }
    }

    public DialogLinkManager(Context context) {
        // A null context is only logged with the caller's stack trace; construction still goes on
        // and leaves the reference empty.
        if (context == null) {
            mStackTraceString = Log.getStackTraceString(new Throwable());
            Log.e(TAG, mStackTraceString);
        }
        mContext = new WeakReference<>(context);
        //设置弹框样式，使用自定义的布局
        mBuilder = new AlertDialog.Builder(context);
        mDialog = mBuilder.create();
    }

    /**
     * Returns the referent, or null when the reference itself is null or has been cleared; the
     * parameter shadows the field.
     */
    public Context getContext(WeakReference<Context> mContext) {
        if (mContext != null && mContext.get() != null)
            return mContext.get();
        return null;
    }

    /**
     * Returns false, with a warning log, when the context is gone, the current dialog has no
     * window, or the context is an activity that is finishing or, from API 17, destroyed. A
     * non-activity context passes both activity checks. Unlike NormalDialog, a finishing activity
     * fails here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean checkActivityValid() {
        Context context = getContext(mContext);
        if (mContext == null || context == null) {
            Log.w(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        }
        if (mDialog != null && mDialog.getWindow() == null) {
            Log.w(TAG, "window null");
            return false;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            Log.w(TAG, "activity is finishing");
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                Log.w(TAG, "activity is isDestroyed");
                return false;
            }
        }
        return true;
    }

    public boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }


    /**
     * Dismisses only a showing dialog and skips every context check that dismissDialog makes.
     */
    public void hideProgressDialog() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Returns silently when the context is cleared, there is no dialog window, or the activity is
     * finishing; a non-activity context skips the finishing check.
     */
    public void dismissDialog() {
        if (mContext == null || mContext.get() == null) {
            return;
        }
        if (mDialog == null || mDialog.getWindow() == null) {
            return;
        }
        if (mContext.get() instanceof Activity) {
            Activity activity = (Activity) mContext.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
        mDialog.dismiss();
    }


    /**
     * 弹出对话框。有取消
     *
     * @param title           标题
     * @param message         显示内容
     * @param okString        左边按钮关闭对话框的显示内容
     * @param cancelString    右边按钮关闭对话框的显示内容
     * @param cancelable      是否可以点击返回键或者点击空白部分消失
     * @param touchOutsideOff 未使用
     * @param listener        左按钮，取消按钮监听
     */
    public void showOkCancelFollowDialog(CharSequence title, CharSequence message,
                                         CharSequence okString, CharSequence cancelString, boolean cancelable,
                                         boolean touchOutsideOff,
                                         final OkCancelDialogListener listener) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showOkCancelDialog ActivityInvalid....");
            return;
        }
        // Closing the previous dialog first keeps at most one dialog from this manager on screen.
        if (mDialog.isShowing())
            mDialog.dismiss();
        mDialog = mBuilder.create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
        // show must come before setContentView: AlertDialog installs its own content during its
        // first show, which would replace a layout set earlier.
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_ok_cancel_double_text_link_dialog);
        //设置对话框内容
        TextView textView = (TextView) window.findViewById(R.id.message);
        // Empty or null text leaves the layout's default text in place; the same holds for the
        // message and both button labels.
        if (!FP.empty(title)) {
            textView.setText(title);
        }
        TextView textView_message = (TextView) window.findViewById(R.id.message_content);
        if (!FP.empty(message)) {
            textView_message.setText(message);
        }
        //设置左按钮点击操作
        TextView btnOk = (TextView) window.findViewById(R.id.btn_ok);
        if (!FP.empty(okString)) {
            btnOk.setText(okString);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so callbacks see it already
                // dismissed.
                mDialog.dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
        //设置右按钮点击操作
        TextView btnCancel = (TextView) window.findViewById(R.id.btn_cancel);
        if (!FP.empty(cancelString)) {
            btnCancel.setText(cancelString);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

    }

    /**
     * 展示一个普通的dialog，该dialog通过IBaseDialog来做具体内容的显示。
     */
    public void showDialog(IBaseDialog dialog) {
        if (!checkActivityValid()) {
            Log.i(TAG, "showTitleMessageClickableOkCancelDialog ActivityInvalid....");
            return;
        }
        if (mDialog.isShowing())
            mDialog.dismiss();
        // The context was just confirmed non-null by checkActivityValid.
        mDialog = new NormalDialog(mContext.get(), dialog);
        mDialog.show();

        if (dialog instanceof IEditableDialog) {

            // Cleared after show so the soft keyboard can appear; while set, the flag keeps the
            // window from interacting with the input method.
            Window window = mDialog.getWindow();
            if (window != null) {

                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }

        // init runs last, so implementations get a dialog that is already showing and has its
        // window and set their own content on it.
        dialog.init(mDialog);

    }


}
