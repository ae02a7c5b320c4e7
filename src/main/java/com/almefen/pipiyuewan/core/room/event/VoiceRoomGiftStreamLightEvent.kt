package com.almefen.pipiyuewan.core.room.event

/**
 * A gift sent in the current room that lights the gift stream banner: who sent what to whom, how
 * many, the gift icon, the hit count, both users' uids and avatars, how long the banner shows and
 * its background.
 */
data class VoiceRoomGiftStreamLightEvent(
    var nickFrom: String,
    var nickTo: String,
    var num: Int,
    var gift: String,
    var icon: String?,
    var hit: Int,
    var fromUid: Long,
    var toUid: Long,
    var fromUserAvatar: String?,
    var toUserAvatar: String?,
    var showTime: Long,
    var bannerBgResUrl: String?
)
