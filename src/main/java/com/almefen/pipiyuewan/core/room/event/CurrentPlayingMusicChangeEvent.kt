package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo

/**
 * The background track now playing changed; null when playing stopped.
 */
data class CurrentPlayingMusicChangeEvent(var currentPlayingMusic: VoiceRoomBgMusicInfo?)
