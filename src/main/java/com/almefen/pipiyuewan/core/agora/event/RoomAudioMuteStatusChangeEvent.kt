package com.almefen.pipiyuewan.core.agora.event

/**
 * 语聊房屏蔽语音状态变化
 */
data class RoomAudioMuteStatusChangeEvent(var isMute: Boolean)
