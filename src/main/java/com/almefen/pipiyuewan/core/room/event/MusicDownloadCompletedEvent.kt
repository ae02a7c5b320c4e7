package com.almefen.pipiyuewan.core.room.event

/**
 * The download of the track musicId finished and it is ready to play.
 */
data class MusicDownloadCompletedEvent(var musicId: Long)
