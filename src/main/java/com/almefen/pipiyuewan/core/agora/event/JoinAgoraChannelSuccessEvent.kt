package com.almefen.pipiyuewan.core.agora.event

/**
 * 加入声网语聊房成功
 */
data class JoinAgoraChannelSuccessEvent(var roomId: String)
