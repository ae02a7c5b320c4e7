/*
 * Event data giving the seat index and uid, plus the user's nick, avatar, aperture and decoration.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomUserTakeSeatEvent(
    var index: Int, var uid: Long, var nick: String, var avatar: String, var aperture: Int, var decoration: String
)
