/*
 * Carries a single non-null Boolean lock flag, so equality and copy() depend only on it.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomChatLockStateChangeEvent(
    var lock: Boolean
)
