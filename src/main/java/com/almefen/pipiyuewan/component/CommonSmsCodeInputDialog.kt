/*
 * Shows a titled verification-code entry dialog and hands the finished code to a listener, then
 * dismisses itself. show() stores the title in the fragment arguments, creates the fragment
 * through ViewUtils.showPopupComponent and only then attaches the listener. onCreate reads the
 * title back, onCreateDialog centers a dimmed 250 by 150 dp window with the keyboard requested,
 * and onViewCreated wires the code input and title text. The listener lives only in a field, is
 * never put in the arguments, and is cleared in onDestroy.
 */
package com.almefen.pipiyuewan.component

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.dalimao.corelibrary.VerificationCodeInput
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.util.requireView

class CommonSmsCodeInputDialog : DialogFragment(){

    /**
     * Callback for the full code; it runs on the same call as the input's completion, just before
     * the dialog is dismissed.
     */
    interface OnSmsCodeCompleteListener{
        fun onCodeComplete(code: String)
    }

    /**
     * Null until show() sets it and again after onDestroy; while null, finishing the code only
     * dismisses the dialog.
     */
    private var codeCompleteListener: OnSmsCodeCompleteListener? = null
    /**
     * Empty string when there are no arguments or no title under KEY_TITLE.
     */
    private var title = ""

    companion object {
        /**
         * Shared key: show() writes the title under it and onCreate reads it.
         */
        const val KEY_TITLE = "key_title"
        const val TAG = "CommonSmsCodeInputDialog"
        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, title: String, codeCompleteListener: OnSmsCodeCompleteListener) {
            val args = Bundle().apply {
                putString(KEY_TITLE, title)
            }
            // The cast throws ClassCastException if showPopupComponent returns anything other than
            // this fragment type.
            val dialog = ViewUtils.showPopupComponent(activity, manager, args, CommonSmsCodeInputDialog::class.java, TAG) as CommonSmsCodeInputDialog
            dialog.setCodeCompleteListener(codeCompleteListener)
        }
    }

    fun setCodeCompleteListener(listener: OnSmsCodeCompleteListener) {
        codeCompleteListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because DialogFragment applies the style when it builds the dialog in
        // onCreateDialog, which comes later.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        title = arguments?.getString(KEY_TITLE) ?: ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =  super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        // Together with setCanceledOnTouchOutside, lets both an outside tap and the back key close
        // the dialog.
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.apply {
            setDimAmount(0.6f)
            // Clearing FLAG_ALT_FOCUSABLE_IM and asking for an always-visible soft input lets the
            // keyboard open over the dialog for code entry, and ADJUST_RESIZE shrinks the window
            // to make room.
            clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.CENTER)
            // The fixed dp size is turned into pixels for setLayout, which takes pixels.
            val width = PixelUtil.dp2Px(this@CommonSmsCodeInputDialog.context, 250f)
            val height = PixelUtil.dp2Px(this@CommonSmsCodeInputDialog.context, 150f)
            setLayout(width, height)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_common_sms_code_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<VerificationCodeInput>(R.id.verify_code_input)?.apply {
            setOnCompleteListener(object : VerificationCodeInput.Listener{
                override fun onComplete(code: String?) {
                    // The listener gets the code before dismissal, so it still sees a live
                    // fragment.
                    codeCompleteListener?.onCodeComplete(code!!)
                    // The state-loss variant avoids an exception if completion arrives after the
                    // host has saved its state.
                    dismissAllowingStateLoss()
                }

            })
        }
        // The title is set here rather than in onCreate because the TextView only exists after
        // onCreateView.
        requireView().findViewById<TextView>(R.id.tv_common_sms_input_title)?.apply {
            text = title
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener stops the destroyed fragment from still pointing at the caller's
        // object.
        codeCompleteListener = null
    }

}
