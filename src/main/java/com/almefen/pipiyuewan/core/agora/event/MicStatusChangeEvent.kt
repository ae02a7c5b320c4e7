package com.almefen.pipiyuewan.core.agora.event

/**
 * 麦克风状态变化 （打开 or 关闭状态）
 */
data class MicStatusChangeEvent(var isMicOpen: Boolean)
