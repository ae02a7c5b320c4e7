/*
 * Reports the outcome of saving a mic decoration as a toast: a fixed failure text on network
 * error, a success text on code 200, and otherwise the reply's desc field.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import java.io.IOException

internal class SaveMicDecorationCallback : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e( e, "setRoomMicDecoration onFailure")
        CommonToast.show("服務器異常，設置麥位裝飾失敗")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody?.getIntValue("code") == 200) {
            CommonToast.show("設置麥位裝飾成功")
        } else {
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
