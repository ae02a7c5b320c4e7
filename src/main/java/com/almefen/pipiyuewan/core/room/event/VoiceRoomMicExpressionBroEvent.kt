package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo

/**
 * A mic expression shown on seat index (0 is the owner's seat).
 */
data class VoiceRoomMicExpressionBroEvent(var micExpressionInfo: VoiceRoomMicExpressionInfo, var index: Int)
