package com.almefen.pipiyuewan.fragment.young.event

/**
 * 显示关闭青少年模式事件
 */
data class ShowCloseYoungModelEvent(val success: Boolean = true)
