package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo

/**
 * 房间主题列表更新事件
 */
data class VoiceRoomThemeListEvent(var roomThemeList: List<VoiceRoomThemeInfo>)
