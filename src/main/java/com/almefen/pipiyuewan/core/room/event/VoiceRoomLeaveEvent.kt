/*
 * Has no fields, so only its type carries meaning to a receiver.
 */
package com.almefen.pipiyuewan.core.room.event

class VoiceRoomLeaveEvent
