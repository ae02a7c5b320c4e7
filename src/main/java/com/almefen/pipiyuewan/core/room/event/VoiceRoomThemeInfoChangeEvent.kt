package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo

/**
 * 主题信息变更事件
 */
data class VoiceRoomThemeInfoChangeEvent(var themeInfo: VoiceRoomThemeInfo)
