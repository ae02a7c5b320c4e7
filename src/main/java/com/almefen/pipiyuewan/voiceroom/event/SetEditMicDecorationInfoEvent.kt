/*
 * Data class pairing a mutable seat index with a nullable decoration detail, so callers may pass
 * null.
 */
package com.almefen.pipiyuewan.voiceroom.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo

data class SetEditMicDecorationInfoEvent(var seatIndex:Int,var decorationInfo:VoiceRoomMicDecDetailInfo?)
