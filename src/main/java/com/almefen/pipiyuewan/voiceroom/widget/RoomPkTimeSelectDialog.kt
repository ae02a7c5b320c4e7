/*
 * Shows a bottom sheet with two wheels for picking a PK duration in minutes and seconds, and hands
 * the pick to a caller-supplied listener. show() passes the starting values through the arguments
 * and sets the listener on the returned fragment. onCreate loads the starting values into pkMin
 * and pkSec, the wheels overwrite them on each scroll, and Confirm reports them.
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
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.util.requireView

class RoomPkTimeSelectDialog : DialogFragment() {

    companion object{
        const val TAG = "RoomPkTimeSelectDialog"
        const val KEY_MIN = "key_min"
        const val KEY_SEC = "key_sec"

        @JvmStatic
        fun show(activity: Activity,
                 fmManager: FragmentManager,
                 defaultMin: Int,
                 defaultSec: Int,
                 listener: OnPkTimeSelectListener) {
            // Starting values travel in the arguments, but the listener is set only on the
            // instance returned below.
            val bundle = Bundle().apply {
                putInt(KEY_MIN, defaultMin)
                putInt(KEY_SEC, defaultSec)
            }
            (ViewUtils.showPopupComponent<RoomPkTimeSelectDialog>(
                activity,
                fmManager,
                bundle,
                RoomPkTimeSelectDialog::class.java,
                TAG
            ) as RoomPkTimeSelectDialog).apply {
                // The listener lives only in a field, so an instance built without going through
                // show() has none, and Confirm then just closes the dialog.
                setPkTimeSelectListener(listener)
            }
        }
    }

    private var pkMin = 0
    /**
     * onCreate always overwrites both starting values, and a missing argument gives 0 rather than
     * this 30.
     */
    private var pkSec = 30
    private var pkTimeSelectListener: OnPkTimeSelectListener? = null

    fun setPkTimeSelectListener(listener: OnPkTimeSelectListener) {
        this.pkTimeSelectListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )
        pkMin = arguments?.getInt(KEY_MIN, 0) ?: 0
        pkSec = arguments?.getInt(KEY_SEC, 0) ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.BOTTOM)
        // Full screen width and 200 dp tall, pinned to the bottom by the gravity set above.
        dialog.window?.setLayout(ResolutionUtils.getScreenWidth(activity), PixelUtil.dp2Px(activity, 200f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_time_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val minWheelData = ArrayList<PkTimeBean>()
        // Entry i has value i, so a wheel position equals its value, and
        // setSelectedItemPosition(pkMin) selects that number of minutes.
        for (i in 0..30) {
            minWheelData.add(PkTimeBean(i.toString(), i))
        }
        requireView().findViewById<WheelPicker>(R.id.min_wheel_picker)?.setData(minWheelData)
        requireView().findViewById<WheelPicker>(R.id.min_wheel_picker)?.setSelectedItemPosition(pkMin, false)
        // The wheel's listener only updates the field; nothing is reported until Confirm.
        requireView().findViewById<WheelPicker>(R.id.min_wheel_picker)?.setOnItemSelectedListener { picker, data, position ->
            pkMin = (data as PkTimeBean).value
        }

        val secWheelData = ArrayList<PkTimeBean>()
        // Seconds run 0..59 by the same position-equals-value rule as the minutes.
        for (i in 0..59) {
            secWheelData.add(PkTimeBean(i.toString(), i))
        }
        requireView().findViewById<WheelPicker>(R.id.sec_wheel_picker)?.setData(secWheelData)
        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<WheelPicker>(R.id.sec_wheel_picker)?.setSelectedItemPosition(pkSec, false)
        requireView().findViewById<WheelPicker>(R.id.sec_wheel_picker)?.setOnItemSelectedListener { picker, data, position ->
            pkSec = (data as PkTimeBean).value
        }

        requireView().findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener {
            // Reports the last values; for example, show(…, 2, 45, …) followed by Confirm without
            // scrolling calls onTimeSelect(2, 45).
            pkTimeSelectListener?.onTimeSelect(pkMin, pkSec)
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the caller's listener when the view is torn down, so this fragment no longer holds
        // on to it.
        pkTimeSelectListener = null
    }

    interface OnPkTimeSelectListener{
        fun onTimeSelect(min: Int, sec: Int)
    }
}
