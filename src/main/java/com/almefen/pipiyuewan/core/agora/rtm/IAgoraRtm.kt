package com.almefen.pipiyuewan.core.agora.rtm

import android.content.Context

/**
 * Agora RTM 模块，语聊房可复用的方法定义
 */
interface IAgoraRtm {

    /**
     * 初始化RTM
     */
    fun initRtm(context: Context, appId: String)

}
