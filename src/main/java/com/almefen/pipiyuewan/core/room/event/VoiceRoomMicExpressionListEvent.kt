package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo

/**
 * The list of mic expressions the room offers.
 */
data class VoiceRoomMicExpressionListEvent(var micExpressionList: List<VoiceRoomMicExpressionInfo>)
