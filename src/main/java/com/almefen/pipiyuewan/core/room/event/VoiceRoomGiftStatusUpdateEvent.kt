/*
 * Names one gift id whose status changed; isPackage defaults to false but can be null.
 */
package com.almefen.pipiyuewan.core.room.event

data class VoiceRoomGiftStatusUpdateEvent(var giftId: Long, var isPackage: Boolean? = false)
