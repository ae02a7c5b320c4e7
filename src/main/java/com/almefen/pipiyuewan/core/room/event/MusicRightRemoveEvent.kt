package com.almefen.pipiyuewan.core.room.event

/**
 * The user lost the right to play background music; the music screens close.
 */
class MusicRightRemoveEvent
