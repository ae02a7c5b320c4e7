package com.almefen.pipiyuewan.core.room.event

/**
 * The room's PK ended with these final scores of group A and group B.
 */
data class VoiceRoomPkStopEvent(var groupAScore: Int, var groupBScore: Int)
