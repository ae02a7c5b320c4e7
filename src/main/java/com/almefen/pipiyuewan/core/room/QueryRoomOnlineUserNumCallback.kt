/*
 * Reads the online user count from data.count of a reply and posts it as a
 * VoiceRoomOnlineCountEvent; failures are only logged.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOnlineCountEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomOnlineUserNumCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomOnlineUserNum error.", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        // The reply code is not checked. A null body or missing data skips the event, while a
        // missing count posts 0.
        val onlineCount = responseBody?.getJSONObject("data")?.getIntValue("count")
        if (onlineCount != null) {
            EventBus.getDefault().post(VoiceRoomOnlineCountEvent(onlineCount))
        }
    }
}
