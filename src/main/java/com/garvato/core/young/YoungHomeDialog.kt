/*
 * Builds a tips dialog for the young mode that cannot be cancelled. init puts the layout from
 * getLayoutResId into the dialog window and fills the message from YoungTipsConfig.homeTips. The
 * tips link opens the young-mode pop activity with the constructor flag and then dismisses. The OK
 * button only dismisses.
 */
package com.garvato.core.young

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.voiceroom.widget.dialog.IBaseDialog

import unnamed.YoungTipsConfig

class YoungHomeDialog(private var isOpenYoungModel: Boolean) : IBaseDialog {

    companion object {
        private const val TAG = "YoungHomeDialog"
    }

    private var dialog: Dialog? = null

    override fun init(dialog: Dialog) {
        this.dialog = dialog
        // Back presses and outside taps are turned off, so the dialog closes only through the tips
        // link or the OK button.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        // setContentView must run before the findViewById calls below, because those look up views
        // inside this layout.
        dialog.window!!.setContentView(getLayoutResId())
        val msgTv = dialog.window!!.findViewById<TextView>(R.id.message)
        val tipsTv = dialog.window!!.findViewById<TextView>(R.id.tips_text)
        val okBtn = dialog.window!!.findViewById<Button>(R.id.ok_btn)
        msgTv.text = YoungTipsConfig.homeTips
        tipsTv.visibility = View.VISIBLE
        tipsTv.text = "进入青少年模式 >"

        tipsTv.setOnClickListener {
            ActivityUtil.gotoYoungModePopActivity(
                VactorApplication.getInstance().baseContext,
                isOpenYoungModel
            )
            dialog.dismiss()
        }
        dialog.setOnDismissListener {
        }

        okBtn.text = "我知道了"
        okBtn.setOnClickListener {
            dialog.dismiss()
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.hp_layout_young_tips_dialog
    }
}
