package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomTabInfo

/**
 * 房间标签列表更新事件
 */
data class VoiceRoomTabListEvent(var roomTabList: List<VoiceRoomTabInfo>)
