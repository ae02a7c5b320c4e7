/*
 * Event data pairing a seat index with the uid leaving that seat.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomUserLeaveSeatEvent(var index: Int, var uid: Long)
