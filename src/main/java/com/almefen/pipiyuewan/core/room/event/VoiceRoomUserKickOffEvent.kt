/*
 * Event data giving the uid of the user kicked from the room.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomUserKickOffEvent(var userUid: Long)
