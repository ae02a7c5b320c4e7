/*
 * Reports the result of a seat mic mute or unmute request by toast. The mute flag chooses which
 * success or failure message appears, and a non-200 or null body shows the server's desc instead.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import java.io.IOException

/**
 * 禁麥請求回調
 */
internal class MuteSeatMicCallback(private val mute: Boolean) : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e(e, "muteSeatMic onFailure")
        CommonToast.show(if (mute) "靜麥失敗" else "開麥失敗")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            CommonToast.show(if (mute) "靜麥成功" else "開麥成功")
        } else {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
