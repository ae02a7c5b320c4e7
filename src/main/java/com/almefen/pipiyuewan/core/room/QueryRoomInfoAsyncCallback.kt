/*
 * Handles the room-info reply. On code 200 with data, it stores the chat-lock seconds and restarts
 * a one-second lock timer when they are positive. It then caches the room object on VoiceRoomCore
 * and posts a QueryRoomInfoResultEvent carrying it. A network failure, a null body, another code
 * or missing data instead posts the same event with code 500, a fixed error text and no room.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.remote.BasicHttpResponseUtils
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomInfoAsyncCallback(private val owner: VoiceRoomCore) : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "getRoomInfo error.", e)
        EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服務器錯誤", null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null) {
            val httpResponse = BasicHttpResponseUtils.parseHttpResponse(responseBody)
            if (httpResponse.code == 200 && httpResponse.data != null) {
                // getIntValue gives 0 for a missing field, which skips the timer block below.
                VoiceRoomCore.chatLockTimeInSeconds = httpResponse.data!!.getIntValue("chatLockTimeInSeconds")
                if (VoiceRoomCore.chatLockTimeInSeconds > 0) {
                    // The old timer is cancelled before it is replaced so two never tick together.
                    // For example, 90 seconds gives a 90000 ms timer firing every 1000 ms.
                    VoiceRoomCore.chatLockTimeCountDownTimer?.cancel()
                    VoiceRoomCore.chatLockTimeCountDownTimer =
                        QueryRoomInfoLockTimer(this, VoiceRoomCore.chatLockTimeInSeconds * 1000L, 1000L)
                    VoiceRoomCore.chatLockTimeCountDownTimer?.start()
                }
                VoiceRoomCore.cacheRoomInfo = httpResponse.data!!.getObject("room", VoiceRoomInfo::class.java)
                EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(200, "", VoiceRoomCore.cacheRoomInfo))
            } else {
                EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服務器錯誤", null))
            }
        } else {
            EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(500, "服務器錯誤", null))
        }
    }
}
