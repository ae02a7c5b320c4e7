/*
 * Reports the result of a seat block or unblock request by toast, with isBlock choosing which
 * success or failure message is shown.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import java.io.IOException

internal class BlockSeatCallback(private val isBlock: Boolean) : RestRequestCallback {
    override fun onFailure(e: IOException?) {
        Logger.e(e, "blockSeat onFailure")
        CommonToast.show(if (isBlock) "封麥失敗" else "開麥失敗")
    }

    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
        if (responseBody != null && responseBody.getIntValue("code") == 200) {
            CommonToast.show(if (isBlock) "封麥成功" else "開麥成功")
        } else {
            // A null body or any code other than 200 shows the server's desc text as the toast.
            CommonToast.show(responseBody?.getString("desc"))
        }
    }
}
