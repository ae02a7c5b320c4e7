/*
 * Builds a password dialog for young-mode limits that cannot be cancelled, with a separated
 * password field. init fills the message, tips link and button text from the constructor. It then
 * sends events to the three callbacks: the tips listener on tap, the completion listener when the
 * field reports completion, and the OK listener after the dialog is dismissed.
 */
package com.garvato.core.young

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.widgt.SeparatedEditText
import com.yy.mobile.plugin.homepage.ui.utils.dialog.IEditableDialog
import com.yy.mobile.plugin.homepage.ui.utils.dialog.OkDialogListener

class YoungLimitPwdDialog(
    private val msg: CharSequence,
    okbtnText: CharSequence,
    private val tipsMsg: CharSequence,
    private var tipsClickListener: View.OnClickListener,
    private var okListener: OkDialogListener,
    private var textCompletedListener: TextCompletedListener
) : IEditableDialog {

    private val okBtnText: CharSequence = okbtnText

    override fun init(dialog: Dialog) {
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window!!.setContentView(getLayoutResId())
        val msgTv = dialog.window!!.findViewById<TextView>(R.id.message)
        val tipsTv = dialog.window!!.findViewById<TextView>(R.id.tips_text)
        val pwdEt = dialog.window!!.findViewById<SeparatedEditText>(R.id.pwd_et)
        val okBtn = dialog.window!!.findViewById<Button>(R.id.ok_btn)

        pwdEt.setTextChangedListener(object : SeparatedEditText.TextChangedListener {
            override fun textChanged(changeText: CharSequence?) {
            }

            override fun textCompleted(text: CharSequence?) {
                // Passes the field's full current text instead of the callback argument, and also
                // passes the dialog and the field, so the listener can act on both.
                textCompletedListener?.textCompleted(pwdEt.text.toString(), dialog, pwdEt)
            }
        })


        msgTv.text = msg
        if (tipsMsg != null) {
            tipsTv.text = tipsMsg
            tipsTv.setOnClickListener { tipsClickListener?.onClick(it) }
        }
        okBtn.text = okBtnText
        okBtn.setOnClickListener {
            // Dismiss runs before onOk, so the callback runs after the dialog has already been
            // told to close.
            dialog.dismiss()
            okListener?.onOk()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.hp_layout_young_limit_dialog
    }

    interface TextCompletedListener {
        fun textCompleted(text: String, dialog: Dialog, editText: SeparatedEditText)
    }

    /**
     * Always true, which marks this dialog as needing the soft keyboard hidden when it is
     * dismissed.
     */
    override fun needDismissHideSoftInput(): Boolean {
        return true
    }

}
