/*
 * When the leave-room notification request completes, rejoins roomId with uid whether the request
 * failed or succeeded, then logs the server result. No join happens when FP.empty judges roomId
 * empty.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.FP
import java.io.IOException

private const val TAG = "VoiceRoomCore"

internal class SendLeaveNotifyCallback(
    private val roomId: String?,
    private val uid: Long?
) : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e(TAG, "sendLeaveVoiceRoomNotify onFailure", e)
        if (!FP.empty(roomId)) {
            VoiceRoomCore.joinRoom(roomId!!, uid)
        }
    }

    override fun onSuccess(responseBody: JSONObject?) {
        // The join runs before the code is checked, so a non-200 reply still leads to a rejoin.
        if (!FP.empty(roomId)) {
            VoiceRoomCore.joinRoom(roomId!!, uid)
        }
        val code = responseBody?.getIntValue("code")
        if (code != null && code == 200) {
            Log.i(TAG, "sendLeaveVoiceRoomNotify success")
        } else {
            Log.e(TAG, "sendLeaveVoiceRoomNotify onFailure, msg=${responseBody?.getString("desc")}")
        }
    }
}
