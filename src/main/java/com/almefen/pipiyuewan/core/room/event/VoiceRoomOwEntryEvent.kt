package com.almefen.pipiyuewan.core.room.event

/**
 * The room owner entered the room: display data and uid of the owner.
 */
data class VoiceRoomOwEntryEvent(
    var nick: String?, var avatar: String?, var uid: Long, var aperture: Int, var decoration: String?
)
