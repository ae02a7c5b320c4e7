/*
 * Offers a menu of durations and reports the choice through OnTimeSelectedListener. show creates
 * the dialog via ViewUtils.showPopupComponent, casts the result and attaches the listener. Each
 * row passes its value and its label to the listener, then dismisses.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.almefen.pipiyuewan.util.ViewUtils

class ManagerTimeSelectDialog : BasicControlDialog() {
    companion object {

        const val TAG = "ManagerTimeSelectDialog"


        @JvmStatic
        fun show(
            activity: Activity,
            manager: FragmentManager,
            listener: OnTimeSelectedListener
        ) {

            // The cast throws if the returned object is not a ManagerTimeSelectDialog. Attaching
            // the listener after showing is enough because it is read only when a row is clicked.
            val result = ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                ManagerTimeSelectDialog::class.java,
                TAG
            )
            (result as ManagerTimeSelectDialog).onTimeSelectedListener =
                listener

        }
    }

    private var onTimeSelectedListener: OnTimeSelectedListener? = null

    fun setOnTimeSelectedListener(listener: OnTimeSelectedListener) {
        onTimeSelectedListener = listener
    }

    /**
     * 添加控制功能
     */
    override fun initFuncItem() {
        // Values are in seconds: 60 × 60 = 3600 here, 60 × 60 × 3 = 10800 and 60 × 60 × 24 = 86400
        // below.
        addFuncItem("1小時", "#00b4ff") {
            onTimeSelectedListener?.onSelected(
                60L * 60L,
                "1小時"
            )
            dismissAllowingStateLoss()
        }
        addFuncItem("3小時", "#00b4ff") {
            onTimeSelectedListener?.onSelected(
                60L * 60 * 3L,
                "3小時"
            )
            dismissAllowingStateLoss()
        }

        addFuncItem("24小時", "#00b4ff") {
            onTimeSelectedListener?.onSelected(
                60L * 60 * 24L,
                "24小時"
            )
            dismissAllowingStateLoss()
        }

        addFuncItem("永久", "#00b4ff") {
            // The last row sends 0 instead of a duration, together with its own label.
            onTimeSelectedListener?.onSelected(
                0L,
                "永久"
            )
            dismissAllowingStateLoss()
        }
    }

    interface OnTimeSelectedListener {
        /**
         * 选择了某个时长
         */
        fun onSelected(time: Long, content: String)
    }
}
