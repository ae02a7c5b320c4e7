/*
 * Parses room themes from data.ads of a 200 reply, then reads each theme's info string as JSON to
 * fill its micDecorationGroupId. It replaces VoiceRoomCore.cacheRoomThemeList with the list and
 * posts it in a VoiceRoomThemeListEvent. Failures and other codes are only logged.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeListEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.FP
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomThemeListCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomThemeList error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "queryRoomThemeList result = ${responseBody?.toJSONString()}")
        if (responseBody?.getIntValue("code") == 200) {
            val array = responseBody.getJSONObject("data").getJSONArray("ads")
            val list = mutableListOf<VoiceRoomThemeInfo>()
            for (i in 0 until array.size) {
                // Entries that fail to parse are logged and left out.
                try {
                    array.getObject(i, VoiceRoomThemeInfo::class.java).apply {
                        list.add(this)
                    }
                } catch (e: Exception) {
                    Log.e("VoiceRoomCore", "parseTheme error", e)
                }
            }
            list.forEach {
                // Themes with empty info keep the group id they were built with. For example, info
                // {"groupId":7} sets it to 7, and info without groupId sets it to 0.
                if (!FP.empty(it.info)) {
                    try {
                        val groupId = JSON.parseObject(it.info).getIntValue("groupId")
                        it.micDecorationGroupId = groupId
                    } catch (e: Exception) {
                        Logger.e( e, "parse themeInfo error")
                    }
                }
            }
            VoiceRoomCore.cacheRoomThemeList = list
            EventBus.getDefault().post(VoiceRoomThemeListEvent(list))
        }
    }
}
