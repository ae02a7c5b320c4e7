/*
 * Parses the packageGifts array of a magic gift reply and flags each parsed gift with isMagic. It
 * posts one VoiceRoomMagicGiftListUpdateEvent: code 200 with the list, or -500 with null on a
 * network failure or a non-200 or null body. Unlike the regular gift list, nothing is cached.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMagicGiftListUpdateEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException
import org.greenrobot.eventbus.EventBus

private const val TAG = "VoiceRoomCore"

internal class QueryMagicGiftListCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e(TAG, "queryMagicGiftList onFailure", e)
        EventBus.getDefault().post(VoiceRoomMagicGiftListUpdateEvent(-500, null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            // A missing data object or packageGifts array gives an empty list that is still posted
            // with 200.
            val giftArray = responseBody.getJSONObject("data")?.getJSONArray("packageGifts")

            val gifts = mutableListOf<VoiceRoomGiftInfo>()
            if (giftArray != null) {
                for (i in 0 until giftArray.size) {
                    try {
                        gifts.add(
                            giftArray.getObject(i, VoiceRoomGiftInfo::class.java).apply {
                                isMagic = true
                            }
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "parse giftInfo error.", e)
                    }
                }
            }
            EventBus.getDefault().post(VoiceRoomMagicGiftListUpdateEvent(200, gifts))

        } else {
            Log.e(TAG, "queryMagicGiftList onFailure")
            EventBus.getDefault().post(VoiceRoomMagicGiftListUpdateEvent(-500, null))
        }
    }
}
