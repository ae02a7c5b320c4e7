/*
 * show() stores the texts in the fragment arguments and the listener in a field, then adds the
 * fragment with commitAllowingStateLoss; onViewCreated reads the arguments into the title, message
 * and button views. Each button dismisses first and then calls its listener method, so the
 * listener runs after the close has been requested.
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
import android.widget.TextView

import com.almefen.pipiyuewan.R

/**
 * Confirmation dialog: an optional title (hidden when empty), a message, and a cancel and an OK
 * button. Either button closes it and then tells the listener which one was pressed.
 */
class CommonOkCancelDialog : DialogFragment() {

    /**
     * Set only by show(); it is not kept in the arguments.
     */
    private var listener: OkCancelListener? = null

    interface OkCancelListener {
        fun onOk()
        fun onCancel()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_common_ok_cancel_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated without its listener (after a process restart) it has nothing to report to.
        if (listener == null) {
            dismissAllowingStateLoss()
            return
        }
        // Without arguments every text is null, which also hides the title.
        val args = arguments ?: Bundle()
        val title = args.getString(KEY_TITLE)
        val titleView = view.findViewById<TextView>(R.id.widget_dialog_title)
        titleView.text = title
        // A null or "" title removes the title row, so passing "" to show() leaves just the
        // message.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.widget_dialog_message).text = args.getString(KEY_CONTENT)
        val cancelView = view.findViewById<TextView>(R.id.widget_dialog_cancel)
        cancelView.text = args.getString(KEY_CANCEL)
        // The back key or an outside tap closes without calling the listener; only the two buttons
        // report.
        cancelView.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onCancel()
        }
        val okView = view.findViewById<TextView>(R.id.widget_dialog_ok)
        okView.text = args.getString(KEY_OK)
        okView.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onOk()
        }
    }

    companion object {
        const val TAG = "CommonOkCancelDialog"
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_CANCEL = "cancel"
        private const val KEY_OK = "ok"

        @JvmStatic
        fun show(activity: Activity, fm: FragmentManager, title: String, content: String,
                 cancelText: String, okText: String, listener: OkCancelListener) {
            // Nothing is shown for a finishing activity, and the listener is then never called.
            if (activity.isFinishing) {
                return
            }
            val dialog = CommonOkCancelDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
                putString(KEY_CANCEL, cancelText)
                putString(KEY_OK, okText)
            }
            dialog.listener = listener
            // Allows showing after the activity saved its state, at the cost that the dialog may
            // be missing after a restore.
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss()
        }
    }
}
