/*
 * Gives ordinary room users a bottom menu to leave the room, report it or cancel. It is shown
 * through ViewUtils.showPopupComponent with an empty Bundle.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.almefen.pipiyuewan.activity.ReportActivity
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.util.ViewUtils

/**
 * 普通用戶功能
 */
class NormalUserFuncDialog : BasicControlDialog() {
    companion object {

        const val TAG = "NormalUserFuncDialog"


        @JvmStatic
        fun show(
            activity: Activity,
            manager: FragmentManager
        ) {

            ViewUtils.showPopupComponent(
                activity,
                manager,
                Bundle(),
                NormalUserFuncDialog::class.java,
                TAG
            )
        }
    }



    /**
     * 添加控制功能
     */
    override fun initFuncItem() {
        addFuncItem("退出房間", "#00b4ff") {
            // The room is left through VoiceRoomCore before the host activity finishes, and the
            // dismiss comes last.
            VoiceRoomCore.leaveRoom(null, 0L)
            activity?.finish()
            dismissAllowingStateLoss()
        }
        addFuncItem("舉報房間", "#00b4ff") {
            // When VoiceRoomCore has no current room id, the report is sent with 0.
            ReportActivity.reportVoiceRoom(activity, VoiceRoomCore.currentRoomId?.toLong() ?: 0L)
            dismissAllowingStateLoss()
        }
        addFuncItem("取消", "#999999") {
            dismissAllowingStateLoss()
        }

    }
}
