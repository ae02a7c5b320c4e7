/*
 * Marks a voice-room seat as either empty or taken by a user.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

enum class RoomSeatState {
    SEAT_STATE_EMPTY,
    SEAT_STATE_TAKE
}
