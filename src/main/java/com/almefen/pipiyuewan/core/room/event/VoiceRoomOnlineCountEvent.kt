package com.almefen.pipiyuewan.core.room.event

/**
 * Number of users now in the room.
 */
data class VoiceRoomOnlineCountEvent(var onlineCount: Int)
