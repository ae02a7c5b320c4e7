/*
 * Refreshes the shared room-manager list from data.roleList of a 200 reply, then posts a
 * VoiceRoomManagerListUpdateEvent holding that shared list. On failure, another code, or an empty
 * or missing list, the old contents are kept and the event is still posted, so listeners see the
 * last known managers.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.event.VoiceRoomManagerListUpdateEvent
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomManagerInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomManagerListCallback : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e( "queryRoomManagerList onFailure", e)
        EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(VoiceRoomCore.roomManagerList))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null) {
            val code = responseBody.getIntValue("code")
            if (code == 200) {
                val managers = responseBody.getJSONObject("data")?.getJSONArray("roleList")
                if (managers != null && managers.size > 0) {
                    managers.let {
                        // Entries are parsed into a temporary list first, so an element that
                        // throws does so before the shared list is cleared.
                        val tempList = mutableListOf<VoiceRoomManagerInfo>()
                        for (i in 0 until it.size) {
                            tempList.add(it.getObject(i, VoiceRoomManagerInfo::class.java))
                        }
                        VoiceRoomCore.roomManagerList.clear()
                        VoiceRoomCore.roomManagerList.addAll(tempList)
                    }
                }
            }
        }
        EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(VoiceRoomCore.roomManagerList))
    }
}
