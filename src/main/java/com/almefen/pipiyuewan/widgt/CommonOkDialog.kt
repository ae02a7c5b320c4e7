/*
 * show() stores the title, message and button text in the fragment arguments and the listener in a
 * field, then adds the fragment with commitAllowingStateLoss; onViewCreated reads them back into
 * the views. The listener is not kept in the arguments, so on a dialog recreated by the system the
 * button still closes it but calls nothing.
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
 * Notice dialog: an optional title (hidden when empty), a message and a single button. It can only
 * be closed with the button, which then calls the listener.
 */
class CommonOkDialog : DialogFragment() {

    private var listener: OkListener? = null

    interface OkListener {
        fun onOk()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCanceledOnTouchOutside(false)
        // This is the fragment's flag, which DialogFragment applies to its dialog, so the back key
        // is blocked as well as the outside tap.
        isCancelable = false
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.widget_common_ok_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val title = args.getString(KEY_TITLE)
        val titleView = view.findViewById<TextView>(R.id.widget_dialog_title)
        titleView.text = title
        // A null or "" title removes the title row.
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.findViewById<TextView>(R.id.widget_dialog_message).text = args.getString(KEY_CONTENT)
        val okView = view.findViewById<TextView>(R.id.widget_dialog_ok)
        okView.text = args.getString(KEY_OK)
        // Closes first, then calls the listener if one is set.
        okView.setOnClickListener {
            dismissAllowingStateLoss()
            listener?.onOk()
        }
    }

    companion object {
        const val TAG = "CommonOkDialog"
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_OK = "ok"

        @JvmStatic
        fun show(activity: Activity, fm: FragmentManager, title: String, content: String,
                 okText: String, listener: OkListener) {
            // Nothing is shown for a finishing activity, and onOk is then never called.
            if (activity.isFinishing) {
                return
            }
            val dialog = CommonOkDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
                putString(KEY_OK, okText)
            }
            dialog.listener = listener
            // Allows showing after the activity saved its state, at the cost that the dialog may
            // be missing after a restore.
            fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss()
        }
    }
}
