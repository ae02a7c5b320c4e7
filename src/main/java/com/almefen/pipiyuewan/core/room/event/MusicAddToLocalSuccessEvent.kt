package com.almefen.pipiyuewan.core.room.event

/**
 * A track was added to the local music list; the list screen reloads it.
 */
class MusicAddToLocalSuccessEvent
