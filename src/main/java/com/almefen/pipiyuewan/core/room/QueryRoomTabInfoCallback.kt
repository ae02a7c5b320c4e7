/*
 * Loads the room's tab list from data.ads of a 200 reply into VoiceRoomCore.cacheRoomTabList,
 * sorted by orderIndex, and records data.open as VoiceRoomCore.isOpenGift. No event is posted, so
 * readers must pull from the cache.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomTabInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.FP
import java.io.IOException

internal class QueryRoomTabInfoCallback : RestRequestCallback {

    override fun onFailure(e: IOException?) {
        Log.e("VoiceRoomCore", "queryRoomTabInfoList error", e)
    }

    override fun onSuccess(responseBody: JSONObject?) {
        val tabList = mutableListOf<VoiceRoomTabInfo>()
        Log.d("VoiceRoomCore", "queryRoomTabInfoList result = ${responseBody?.toJSONString()}")
        if (responseBody?.getIntValue("code") == 200) {
            val array = responseBody.getJSONObject("data").getJSONArray("ads")
            VoiceRoomCore.isOpenGift = responseBody.getJSONObject("data").getBoolean("open")
            Log.d("VoiceRoomCore","queryRoomTabInfoList open = ${VoiceRoomCore.isOpenGift}")
            for (i in 0 until array.size) {
                try {
                    // Bad entries are logged and skipped.
                    array.getObject(i, VoiceRoomTabInfo::class.java).apply {
                        tabList.add(this)
                    }
                } catch (e: Exception) {
                    Log.e("VoiceRoomCore", "parseTheme error", e)
                }
            }
            // The sort is ascending; for example, orderIndex values 3, 1, 2 give tabs in the order
            // 1, 2, 3.
            if (tabList.size > 1) {
                tabList.sortBy { it.orderIndex }
            }
            // Only a non-empty result replaces the cache, so a reply with no parsable tabs keeps
            // the previous tabs.
            if (FP.size(tabList) > 0) {
                VoiceRoomCore.cacheRoomTabList.clear()
                VoiceRoomCore.cacheRoomTabList.addAll(tabList)
            }
        }
    }
}
