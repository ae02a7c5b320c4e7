package com.almefen.pipiyuewan.core.room.event

/**
 * A track was deleted from the local music list; the list screen reloads it.
 */
class LocalMusicDeleteSuccessEvent
