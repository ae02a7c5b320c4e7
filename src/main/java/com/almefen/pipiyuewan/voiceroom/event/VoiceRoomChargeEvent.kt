/*
 * Data class with read-only properties: a success flag and a non-null callback string.
 */
package com.almefen.pipiyuewan.voiceroom.event

data class VoiceRoomChargeEvent(val isSucess:Boolean , val callBack:String)
