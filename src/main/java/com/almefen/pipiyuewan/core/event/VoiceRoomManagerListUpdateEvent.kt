package com.almefen.pipiyuewan.core.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomManagerInfo

/**
 * 房间管理员列表更新事件
 */
data class VoiceRoomManagerListUpdateEvent(var managerList: List<VoiceRoomManagerInfo>)
