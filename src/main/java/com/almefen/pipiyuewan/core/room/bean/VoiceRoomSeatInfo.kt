/*
 * Groups the owner seat, the guest seats and the seat rights, with the rights stored in a sparse
 * array under int keys.
 */
package com.almefen.pipiyuewan.core.room.bean

import android.support.v4.util.SparseArrayCompat

data class VoiceRoomSeatInfo(
        var seat_ow: VoiceRoomUserInfo?,
        var seat_guest: List<VoiceRoomUserInfo>?,
        var seatRightsMap: SparseArrayCompat<VoiceRoomSeatRightInfo>
)
