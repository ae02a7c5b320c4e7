/*
 * Pairs a seat's occupancy state with the user sitting in it, if any.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo

data class RoomSeatInfo(
        var seatState: RoomSeatState,
        var userInfo: VoiceRoomUserInfo?){

}
