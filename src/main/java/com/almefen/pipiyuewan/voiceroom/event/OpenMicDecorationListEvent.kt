/*
 * Data class holding one mutable Int, index, which is stored without any range check.
 */
package com.almefen.pipiyuewan.voiceroom.event

data class OpenMicDecorationListEvent(var index:Int)
