/*
 * Data class holding one mutable Boolean, isShow, with value-based equality and copy.
 */
package com.almefen.pipiyuewan.voiceroom.event

data class BottomExtensionAreaShowStateChangeEvent(var isShow:Boolean)
