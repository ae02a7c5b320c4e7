/*
 * Parses the mic-expression entries under data.ads of a 200 reply, replaces
 * VoiceRoomCore.cacheMicExpressionList with them and posts them in a
 * VoiceRoomMicExpressionListEvent. Network failures and other codes are only logged, leaving the
 * cache as it was.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionListEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

internal class QueryRoomMicExpressionListCallback : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomMicExpressionList error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Log.d("VoiceRoomCore", "queryRoomMicExpressionList result = ${responseBody?.toJSONString()}")
        if (responseBody?.getIntValue("code") == 200) {
            val array = responseBody.getJSONObject("data").getJSONArray("ads")
            val list = mutableListOf<VoiceRoomMicExpressionInfo>()
            for (i in 0 until array.size) {
                // Each element is parsed on its own, so one malformed entry is logged and dropped
                // while the rest still load.
                try {
                    array.getObject(i, VoiceRoomMicExpressionInfo::class.java).apply {
                        list.add(this)
                    }
                } catch (e: Exception) {
                    Log.e("VoiceRoomCore", "paresMicExpression error", e)
                }
            }
            // The cache is replaced even when every entry failed, which leaves it empty.
            VoiceRoomCore.cacheMicExpressionList = list
            EventBus.getDefault().post(VoiceRoomMicExpressionListEvent(list))
        }
    }
}
