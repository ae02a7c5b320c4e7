/*
 * Shows a centered, dimmed reward popup that tells the user how many days in a row they have
 * logged in and how many coins they got today. The companion show packs both counts into an
 * argument Bundle and hands it, with the class and TAG, to ViewUtils.showPopupComponent. onCreate
 * reads the counts back into fields, onCreateDialog styles the window, and onViewCreated writes
 * the counts into the inflated layout. The fragment lifecycle runs onCreate before onViewCreated,
 * so the fields are filled before the text is set.
 */
package com.almefen.pipiyuewan.widgt

import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ViewUtils

class AppLoginRewardDialog : DialogFragment() {

    private var dayCount: Int = 0
    private var freeCoin: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog, or the theme is not
        // applied.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        // Missing arguments, or no Bundle at all, leave both counts at 0, so the text then shows
        // zero days and zero coins.
        arguments?.apply {
            dayCount = getInt(KEY_DAY_COUNT, 0)
            freeCoin = getInt(KEY_FREE_COIN, 0)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the popup and pressing back both dismiss it.
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // The size is fixed at 231.5 by 338, passed through PixelUtil.dp2Px, so the popup does not
        // scale with the screen size.
        dialog.window?.setLayout(PixelUtil.dp2Px(activity, 231.5f), PixelUtil.dp2Px(activity, 338f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.app_login_reward_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ivCloseButton = this.view!!.findViewById<ImageView>(R.id.iv_close_button)
        ivCloseButton?.setOnClickListener {
            // dismissAllowingStateLoss does not throw if the click lands after the activity has
            // saved its state.
            dismissAllowingStateLoss()
        }
        val tvLoginDayCount = this.view!!.findViewById<TextView>(R.id.tv_login_day_count)
        tvLoginDayCount?.text = "你已連續登錄${dayCount}天"
        val tvLoginRewardFreeCoin = this.view!!.findViewById<TextView>(R.id.tv_login_reward_free_coin)
        tvLoginRewardFreeCoin?.text = "今天獲得獎勵+${freeCoin}金幣"
    }

    companion object {

        const val KEY_DAY_COUNT = "key_day_count"
        const val KEY_FREE_COIN = "key_free_coin"
        const val TAG = "AppLoginRewardDialog"

        @JvmStatic
        fun show(
            activity: Activity,
            manager: FragmentManager,
            dayCount: Int,
            freeCoin: Int
        ) {
            val args = Bundle().apply {
                putInt(KEY_DAY_COUNT, dayCount)
                putInt(KEY_FREE_COIN, freeCoin)
            }
            ViewUtils.showPopupComponent(activity, manager, args, AppLoginRewardDialog::class.java, TAG)
        }
    }
}
