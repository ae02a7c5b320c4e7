/*
 * Logs the result of sending a mic expression and does nothing else; errors and reply bodies only
 * reach the log, with no event or cache update.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException

internal class SendMicExpressionCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "sendMicExpression error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "sendMicExpression result=${responseBody?.toJSONString()}")
    }
}
