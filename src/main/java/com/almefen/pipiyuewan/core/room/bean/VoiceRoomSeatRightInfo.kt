package com.almefen.pipiyuewan.core.room.bean

/**
 * Rights for one seat in a room. It is a plain class, so the toString below lists every field by
 * hand.
 */
class VoiceRoomSeatRightInfo (
        var roomId: Long,
        var index: Int,
        var block: Int,
        var music: Int,
        var mute: Boolean
){
    override fun toString(): String {
        return "VoiceRoomSeatRightInfo(roomId=$roomId, index=$index, block=$block, music=$music, mute=$mute)"
    }
}
