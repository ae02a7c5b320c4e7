package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo

/**
 * Result of loading the local music list; musicList is null when loading failed.
 */
data class QueryLocalMusicListResultEvent(var musicList: List<VoiceRoomBgMusicInfo>? = null)
