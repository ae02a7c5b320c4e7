/*
 * Shows a bottom-anchored dialog for picking a room PK type and reports the pick to a listener.
 * The static show call creates the fragment through ViewUtils and then attaches the listener, so
 * only that instance has one. onCreateDialog sizes and dims the window, onViewCreated wires two
 * option rows and a cancel label, and every tap closes the dialog. The listener is dropped in
 * onDestroyView, so a recreated view reports nothing until a listener is set again.
 */
package com.almefen.pipiyuewan.voiceroom.widget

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
import android.widget.LinearLayout
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.util.requireView

/**
 * - 房间pk类型选择弹窗
 */
class RoomPkTypeSelectDialog:DialogFragment() {

    companion object {
        const val TAG = "RoomPkTypeSelectDialog"

        /**
         * 显示
         */
        @JvmStatic
        fun show(activity: Activity, fmManager: FragmentManager,listener: OnPkTypeSelectListener) {
            // The returned component is cast to this class so the listener can be attached to the
            // same instance that was shown.
            val fragment = ViewUtils.showPopupComponent(activity, fmManager, Bundle(), RoomPkTypeSelectDialog::class.java, TAG) as RoomPkTypeSelectDialog
            fragment.setPkTypeSelectListener(listener)
        }
    }

    /**
     * Set by show and cleared in onDestroyView; when it is null, a tap on an option still
     * dismisses but reports nothing.
     */
    private var pkTypeSelectListener:OnPkTypeSelectListener? = null

    /**
     * PK类型，1 或 2
     */
    interface OnPkTypeSelectListener {
        fun onSelect(type:Int)
    }

    fun setPkTypeSelectListener(listener: OnPkTypeSelectListener){
        this.pkTypeSelectListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A full-screen theme without a title bar is the base, and onCreateDialog then shrinks and
        // positions the window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        isCancelable = true
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Darkens the content behind the dialog at 0.6 alpha; the FLAG_DIM_BEHIND flag added below
        // is what makes the dim apply.
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setWindowAnimations(R.style.DialogAnimation)
            setBackgroundDrawableResource(R.color.transparent)
            setGravity(Gravity.BOTTOM)
            // Full screen width by 200 dp at the bottom of the screen, so the inflated layout has
            // to fit in that height.
            setLayout(ResolutionUtils.getScreenWidth(activity), PixelUtil.dp2Px(activity, 200F).toInt())
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_type_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.ll_pk_type_1)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                pkTypeSelectListener?.onSelect(1)
                // Reports the pick first, then dismisses; allowing state loss keeps a tap that
                // comes after the state was saved from throwing.
                dismissAllowingStateLoss()
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_pk_type_2)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                pkTypeSelectListener?.onSelect(2)
                dismissAllowingStateLoss()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismissAllowingStateLoss()
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the caller's listener so the dialog keeps no reference to it once its view is
        // gone.
        this.pkTypeSelectListener = null
    }

}
