/*
 * Pairs a result code with a gift list and a free gift list, either possibly null.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo

data class VoiceRoomGiftListUpdateEvent(
    var code: Int,
    var giftList: MutableList<VoiceRoomGiftInfo>?,
    var freeGiftList: MutableList<VoiceRoomGiftInfo>?
)
