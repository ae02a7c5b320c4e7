/*
 * Parses the gift list reply into paid and free lists and broadcasts them. Each array is converted
 * entry by entry, so a malformed entry is logged and skipped without losing the rest. Every path
 * posts exactly one VoiceRoomGiftListUpdateEvent: 200 with both lists, or -500 with nulls.
 */
package com.almefen.pipiyuewan.core.room

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftListUpdateEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException
import org.greenrobot.eventbus.EventBus

private const val TAG = "VoiceRoomCore"

internal class QueryGiftListCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Log.e(TAG, "queryGiftList onFailure", e)
        EventBus.getDefault().post(VoiceRoomGiftListUpdateEvent(-500, null, null))
    }

    override fun onSuccess(responseBody: JSONObject?) {
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            // A missing data object or gifts array gives an empty list, not an error, so a 200
            // reply still posts code 200.
            val giftArray = responseBody.getJSONObject("data")?.getJSONArray("gifts")
            val freeGiftArray = responseBody.getJSONObject("data")?.getJSONArray("freeGifts")

            val gifts = mutableListOf<VoiceRoomGiftInfo>()
            val freeGifts = mutableListOf<VoiceRoomGiftInfo>()
            if (giftArray != null) {
                // Example: three entries where the second fails to parse give a list of two, still
                // in their original order.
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
            if (freeGiftArray != null) {
                for (i in 0 until freeGiftArray.size) {
                    try {
                        freeGifts.add(
                            freeGiftArray.getObject(i, VoiceRoomGiftInfo::class.java)
                        )
                    } catch (e: Exception) {
                        Log.e(TAG, "parse giftInfo error.", e)
                    }
                }
            }
            // The pair is cached only while a room is joined, so a reply that arrives outside a
            // room stays out of the cache; the event is posted either way.
            if (VoiceRoomCore.isJoinRoom()) {
                VoiceRoomCore.cacheGiftList = Pair(gifts, freeGifts)
            }
            EventBus.getDefault().post(VoiceRoomGiftListUpdateEvent(200, gifts, freeGifts))

        } else {
            Log.e(TAG, "queryGiftList onFailure")
            EventBus.getDefault().post(VoiceRoomGiftListUpdateEvent(-500, null, null))
        }
    }
}
