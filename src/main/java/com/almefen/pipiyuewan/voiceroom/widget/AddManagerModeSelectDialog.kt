/*
 * Offers a bottom-sheet menu with two navigation choices and a cancel row. The static show hands
 * an empty Bundle to ViewUtils.showPopupComponent under TAG, and the base class calls initFuncItem
 * to add the rows once its view exists.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.ViewUtils

class AddManagerModeSelectDialog : BasicControlDialog() {
    companion object {

        const val TAG = "AddManagerModeSelectDialog"


        @JvmStatic
        fun show(
            activity: Activity,
            manager: FragmentManager
        ) {

            ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                AddManagerModeSelectDialog::class.java,
                TAG
            )
        }
    }



    /**
     * 添加控制功能
     */
    override fun initFuncItem() {
        // Each navigation row passes the host activity to an ActivityUtil call and then dismisses;
        // the state-loss variant lets the dismiss go through even after state has been saved.
        addFuncItem("麥上用戶選擇", "#00b4ff") {
            ActivityUtil.gotoAddRoomManagerOnSeat(activity)
            dismissAllowingStateLoss()
        }
        addFuncItem("搜索ID", "#00b4ff") {
            ActivityUtil.gotoRoomManagerSettingPage(activity)
            dismissAllowingStateLoss()
        }
        addFuncItem("取消", "#999999") {
            dismissAllowingStateLoss()
        }

    }
}
