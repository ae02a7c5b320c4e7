/*
 * Wraps one non-null list of mic decoration details as an equality-comparable event.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo

data class VoiceRoomMicDecorationListEvent(
    var micDecorationList: List<VoiceRoomMicDecDetailInfo>
)
