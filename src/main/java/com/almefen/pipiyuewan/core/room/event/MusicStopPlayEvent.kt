package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo

/**
 * A track stopped playing; carries the track with its new state.
 */
data class MusicStopPlayEvent(var musicInfo: VoiceRoomBgMusicInfo)
