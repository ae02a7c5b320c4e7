/*
 * Logs each reply to the music on/off request, logging failures with their exception and
 * pretty-printing success bodies as JSON, then shows a toast worded by isOpen.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast

import java.io.IOException

/**
 * 切換音樂的回調
 */
class SwitchMusicCallback(private val isOpen: Boolean) : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e(e, "switchMusic onFailure")

        CommonToast.show(if (isOpen) "開啟音樂失敗" else "關閉音樂失敗")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            CommonToast.show(
                if (isOpen) "已打開，小伙伴能播放音樂啦"
                else "已關閉，小伙伴無法播放音樂啦，再次點擊可打開"
            )
        } else {
            // Non-200 replies show the server's own desc text. A null body fails the code check
            // and also passes null here.
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
