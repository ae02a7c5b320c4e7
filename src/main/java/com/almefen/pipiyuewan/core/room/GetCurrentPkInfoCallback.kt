/*
 * Handles the reply to a current PK info request. On a 200 reply it stores the roomPk object in
 * VoiceRoomCore.currentPkInfo and then posts an update event with that value. Failures are only
 * logged.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException
import org.greenrobot.eventbus.EventBus

internal class GetCurrentPkInfoCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e("getCurrentPkInfo onFailure", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            val data = responseBody.getJSONObject("data")
            VoiceRoomCore.currentPkInfo = data.getObject("roomPk", VoiceRoomPkInfo::class.java)
            // The event is posted after the assignment, so subscribers and later readers of
            // currentPkInfo see the same object.
            EventBus.getDefault().post(VoiceRoomPkInfoUpdateEvent(VoiceRoomCore.currentPkInfo))
        }
    }
}
