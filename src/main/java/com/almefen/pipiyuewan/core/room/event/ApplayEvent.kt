package com.almefen.pipiyuewan.core.room.event

/**
 * Posted when a friend application arrives, so the application list and its red dot reload.
 * type is what the poster passes; subscribers don't read it.
 */
data class ApplayEvent(var type: Int)
