package com.almefen.pipiyuewan.core.room.event

/**
 * The owner pulled user uid onto seat index.
 */
data class VoiceRoomOwPullSeatEvent(var uid: Long, var index: Int)
