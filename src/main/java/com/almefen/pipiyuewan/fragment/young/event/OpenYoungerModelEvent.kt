package com.almefen.pipiyuewan.fragment.young.event

/**
 * 打开青少年模式事件
 */
data class OpenYoungerModelEvent(val success: Boolean = true)
