/*
 * Handles the reply to a take-off-room request. Success is silent apart from logging the body. A
 * network failure shows a fixed toast, and any non-200 or null body shows the server's desc.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import java.io.IOException

internal class OwTakeOffRoomCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e("owTakeOffRoom onFailure", e)
        CommonToast.show("踢出房間失敗")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody == null || responseBody.getIntValue("code") != 200) {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
