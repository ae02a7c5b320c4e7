/*
 * show() puts the texts and input type into the fragment arguments and the listener into a field,
 * then adds the fragment with commitAllowingStateLoss; onViewCreated reads the arguments back into
 * the views. Because the listener lives only in memory, a dialog recreated by the system has none
 * and closes itself at once. Cancel closes first and then reports, while confirm asks the listener
 * first and closes only when it answers true.
 */
package com.almefen.pipiyuewan.widgt

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView

import com.almefen.pipiyuewan.R

/**
 * One-line input dialog (e.g. the room password prompt): a title, a field with a hint and the
 * given input type, and a cancel and a confirm button. Confirm hands the entered text to the
 * listener, which answers whether the dialog may close (false keeps it open for a correction).
 */
class CommonInputDialog : DialogFragment() {

    /**
     * Set only by show(); it is not kept in the arguments.
     */
    private var listener: OnConfirmOrCancelListener? = null

    interface OnConfirmOrCancelListener {
        fun onConfirm(text: String): Boolean
        fun onCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_common_input_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (listener == null) {
            dismissAllowingStateLoss()
            return
        }
        // Without arguments the texts are null and the input type is 0.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.widget_dialog_title).text = args.getString(KEY_TITLE)
        val input = view.findViewById<EditText>(R.id.widget_dialog_input)
        input.hint = args.getString(KEY_HINT)
        input.inputType = args.getInt(KEY_INPUT_TYPE)
        val cancelView = view.findViewById<TextView>(R.id.widget_dialog_cancel)
        cancelView.text = args.getString(KEY_CANCEL)
        // The back key or an outside tap closes the dialog without calling the listener; only this
        // button reports a cancel.
        cancelView.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        val okView = view.findViewById<TextView>(R.id.widget_dialog_ok)
        okView.text = args.getString(KEY_OK)
        okView.setOnClickListener {
            // The text is passed as typed, untrimmed; a false answer keeps the dialog and its text
            // for another try.
            if (listener?.onConfirm(input.text.toString()) == true) {
                dismissAllowingStateLoss()
            }
        }
    }

    companion object {
        const val TAG = "CommonInputDialog"
        private const val KEY_TITLE = "title"
        private const val KEY_HINT = "hint"
        private const val KEY_CANCEL = "cancel"
        private const val KEY_OK = "ok"
        private const val KEY_INPUT_TYPE = "inputType"

        @JvmStatic
        fun show(activity: Activity, fm: FragmentManager, title: String, hint: String,
                 cancelText: String, okText: String, inputType: Int, listener: OnConfirmOrCancelListener) {
            // Nothing is shown for a finishing activity, and the listener is then never called.
            if (activity.isFinishing) {
                return
            }
            val dialog = CommonInputDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_HINT, hint)
                putString(KEY_CANCEL, cancelText)
                putString(KEY_OK, okText)
                putInt(KEY_INPUT_TYPE, inputType)
            }
            dialog.listener = listener
            // Allows showing after the activity saved its state, at the cost that the dialog may
            // be missing after a restore.
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss()
        }
    }
}
