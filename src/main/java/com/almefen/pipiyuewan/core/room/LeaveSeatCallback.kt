/*
 * Logs the outcome of a leave-seat request under the VoiceRoomCore tag, with no toast and no state
 * change.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException

private const val TAG = "VoiceRoomCore"

internal class LeaveSeatCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e(TAG, "leaveSeat onFailure", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        // code is null only when the body is null, so the else branch also covers a missing body.
        val code = responseBody?.getIntValue("code")
        if (code != null && code == 200) {
            Log.i(TAG, "leaveSeat success")
        } else {
            Log.e(TAG, "leaveSeat onFailure, msg=${responseBody?.getString("desc")}")
        }
    }
}
