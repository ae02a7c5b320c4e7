package com.almefen.pipiyuewan.core.room.event

/**
 * Download progress of the track musicId, in percent (0 to 100).
 */
data class MusicDownloadProgressEvent(var musicId: Long, var progress: Int)
