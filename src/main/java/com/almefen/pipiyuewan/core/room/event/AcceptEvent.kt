package com.almefen.pipiyuewan.core.room.event

/**
 * Posted when a friend message arrives (an application or an acceptance), so screens showing the
 * friend state reload it. type is what the poster passes; subscribers don't read it.
 */
data class AcceptEvent(var type: Int)
