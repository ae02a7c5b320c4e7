/*
 * Parses the mic-decoration entries under data.ads for one decoration group, stores them in
 * VoiceRoomCore.micDecorationListCache and posts them as a VoiceRoomMicDecorationListEvent.
 * Network failures and replies with other codes are only logged and post no event.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicDecorationListEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomMicDecorationListCallback(private val micDecGroupId: Int) : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Logger.e( e, "queryRoomMicDecorationList error")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            val array = responseBody.getJSONObject("data").getJSONArray("ads")
            val list = mutableListOf<VoiceRoomMicDecDetailInfo>()
            for (i in 0 until array.size) {
                list.add(array.getObject(i, VoiceRoomMicDecDetailInfo::class.java))
            }
            // The list is stored under the group id given at construction, so each group keeps its
            // own list.
            VoiceRoomCore.micDecorationListCache.append(micDecGroupId, list)
            EventBus.getDefault().post(VoiceRoomMicDecorationListEvent(list))
        }
    }
}
