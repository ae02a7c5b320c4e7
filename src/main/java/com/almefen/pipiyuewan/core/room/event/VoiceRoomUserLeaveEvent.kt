/*
 * Event data giving the uid of the user who left the room.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomUserLeaveEvent(var userUid: Long)
