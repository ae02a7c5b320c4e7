/*
 * Builds the room's seat layout from a seat-info reply. The owner seat, guest seats and
 * seat-rights map are parsed through VoiceRoomCore helpers into a VoiceRoomSeatInfo. That object
 * is cached as VoiceRoomCore.cacheRoomSeatInfo and posted in a QueryRoomSeatInfoResultEvent with
 * code 200. A failure, a null body, another code or missing data posts the event with code 500 and
 * no seat info, leaving the cache untouched.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.remote.BasicHttpResponseUtils
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomSeatInfoAsyncCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e("queryRoomSeatInfo error.", e)
        EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(500, "服務器錯誤", null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody != null) {
            Logger.json(responseBody.toJSONString())
            val response = BasicHttpResponseUtils.parseHttpResponse(responseBody)
            if (response.code == 200 && response.data != null) {
                val micInfo = response.data!!.getJSONObject("info").let {
                    val masterInfo = VoiceRoomCore.parseUserInfo(it.getJSONObject("seat_ow"))
                    // The rights map sits at data.seatRightsMap, beside info rather than inside
                    // it. It is parsed before the guests because parseGuestList takes it as input.
                    val rightRoleMap =
                        VoiceRoomCore.parseSeatRightMap(response.data!!.getJSONObject("seatRightsMap"))
                    val guestList = VoiceRoomCore.parseGuestList(it.getJSONArray("seat_guest"), rightRoleMap)
                    VoiceRoomSeatInfo(masterInfo, guestList, rightRoleMap)
                }
                VoiceRoomCore.cacheRoomSeatInfo = micInfo
                EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(200, "", micInfo))
            } else {
                EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(500, "服務器錯誤", null))
            }
        } else {
            EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(500, "服務器錯誤", null))
        }
    }
}
