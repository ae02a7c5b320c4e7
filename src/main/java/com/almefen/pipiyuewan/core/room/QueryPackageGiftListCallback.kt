/*
 * Parses the userGifts array of a package gift reply and posts a
 * VoiceRoomPackageGiftListUpdateEvent: 200 with the parsed gifts, or -500 with nulls on a network
 * failure or a non-200 or null body. Entries that fail to parse are logged and dropped, and
 * nothing is cached.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPackageGiftListUpdateEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException
import org.greenrobot.eventbus.EventBus

private const val TAG = "VoiceRoomCore"

internal class QueryPackageGiftListCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e(TAG, "queryPackageGiftList onFailure", e)
        EventBus.getDefault().post(VoiceRoomPackageGiftListUpdateEvent(-500, null, null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            // A missing data object or userGifts array leaves gifts empty while the event still
            // reports 200.
            val giftArray = responseBody.getJSONObject("data")?.getJSONArray("userGifts")

            val gifts = mutableListOf<VoiceRoomGiftInfo>()
            // freeGifts is never filled here, so the success event carries an empty free list
            // rather than null.
            val freeGifts = mutableListOf<VoiceRoomGiftInfo>()
            if (giftArray != null) {
                for (i in 0 until giftArray.size) {
                    try {
                        gifts.add(
                            giftArray.getObject(i, VoiceRoomGiftInfo::class.java)
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "parse giftInfo error.", e)
                    }
                }
            }
            EventBus.getDefault()
                .post(VoiceRoomPackageGiftListUpdateEvent(200, gifts, freeGifts))

        } else {
            Log.e(TAG, "queryPackageGiftList onFailure")
            EventBus.getDefault().post(VoiceRoomPackageGiftListUpdateEvent(-500, null, null))
        }
    }
}
