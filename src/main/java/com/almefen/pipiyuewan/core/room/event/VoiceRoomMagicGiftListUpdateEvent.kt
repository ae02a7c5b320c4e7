/*
 * Pairs a code with a nullable gift list; not a data class, so instances compare by identity.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo

class VoiceRoomMagicGiftListUpdateEvent(var code: Int, var giftList: MutableList<VoiceRoomGiftInfo>?)
