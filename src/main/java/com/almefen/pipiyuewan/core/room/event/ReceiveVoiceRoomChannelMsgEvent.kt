/*
 * Wraps one non-null ChannelMessage in a data class whose message property can be reassigned.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage

data class ReceiveVoiceRoomChannelMsgEvent(
    var message: ChannelMessage
)
