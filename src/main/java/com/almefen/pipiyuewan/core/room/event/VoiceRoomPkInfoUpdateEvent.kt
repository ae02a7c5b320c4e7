package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo

/**
 * The room's PK info changed; null when no PK runs.
 */
data class VoiceRoomPkInfoUpdateEvent(var pkInfo: VoiceRoomPkInfo?)
