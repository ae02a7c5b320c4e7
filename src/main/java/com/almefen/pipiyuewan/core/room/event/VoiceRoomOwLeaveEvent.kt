package com.almefen.pipiyuewan.core.room.event

/**
 * The room owner left the owner's seat.
 */
class VoiceRoomOwLeaveEvent
