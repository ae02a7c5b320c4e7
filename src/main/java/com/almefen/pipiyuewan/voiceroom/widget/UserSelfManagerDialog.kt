/*
 * Offers three actions for the user in a given seat: leave the seat, open the user's profile, or
 * cancel. The static show method packs the uid and seat index into the arguments bundle, and
 * onCreate reads the seat index back. Each action closes the dialog when tapped.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.ViewUtils
import java.io.IOException

class UserSelfManagerDialog : BasicControlDialog() {

    private var seatIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to seat 0 when the dialog was created without arguments.
        seatIndex = arguments?.getInt(INDEX_KEY) ?: 0
    }

    override fun initFuncItem() {
        // The leave request is sent and the dialog closes at once without waiting for the reply;
        // the callback only logs the response body or the error.
        addFuncItem("下座", "#333333", View.OnClickListener {
            VoiceRoomCore.leaveSeat(
                mUid,
                seatIndex,
                VoiceRoomCore.getCurrentRoomId(),
                object : RestRequestCallback {
                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                    }

                    override fun onFailure(e: IOException?) {
                        Log.e(TAG, "leaveSeat error.", e)
                    }
                }
            )
            dismissAllowingStateLoss()
        })
        addFuncItem("個人資料", "#333333", View.OnClickListener {
            gotoUserProfileActivity()
            dismissAllowingStateLoss()
        })
        // Cancel uses a lighter gray than the two other actions and only closes the dialog.
        addFuncItem("取消", "#999999", View.OnClickListener {
            dismissAllowingStateLoss()
        })
    }

    private fun gotoUserProfileActivity() {
        ActivityUtil.gotoUserProfileActivity(activity, mUid)
    }

    companion object {
        const val TAG = "UserSelfManagerDialog"
        const val INDEX_KEY = "INDEX_KEY"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, uid: Long, seatIndex: Int) {
            val args = Bundle()
            // The uid is stored under the literal key "BasicControlDialog"; this class itself
            // reads back only INDEX_KEY.
            args.putLong("BasicControlDialog", uid)
            args.putInt(INDEX_KEY, seatIndex)
            ViewUtils.showPopupComponent(
                activity,
                manager,
                args,
                UserSelfManagerDialog::class.java,
                TAG
            )
        }
    }
}
