package com.almefen.pipiyuewan.core.room.event

/**
 * The logged-in user went onto a seat (isInSeat true) or left it; hasMicRight tells whether the
 * seat lets the user speak.
 */
data class MyInSeatStatusChangeEvent(var isInSeat: Boolean, var hasMicRight: Boolean)
