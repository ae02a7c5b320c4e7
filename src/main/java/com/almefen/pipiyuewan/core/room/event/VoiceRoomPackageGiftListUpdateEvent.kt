package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo

/**
 * Result of loading the user's package (owned) gifts; code 200 on success, the lists are null on
 * failure.
 */
data class VoiceRoomPackageGiftListUpdateEvent(
    var code: Int,
    var giftList: MutableList<VoiceRoomGiftInfo>?,
    var freeGiftList: MutableList<VoiceRoomGiftInfo>?
)
