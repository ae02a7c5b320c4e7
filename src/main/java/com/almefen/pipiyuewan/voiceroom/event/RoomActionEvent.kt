/*
 * Plain class with two mutable properties; @JvmOverloads also gives Java callers a constructor
 * taking only actBarInfo, which fills callback with its default.
 */
package com.almefen.pipiyuewan.voiceroom.event

class RoomActionEvent @JvmOverloads constructor(var actBarInfo:String,var callback:String? = "")
