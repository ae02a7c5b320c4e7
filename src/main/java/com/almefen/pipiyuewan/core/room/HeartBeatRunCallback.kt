/*
 * Logs the outcome of a seat heartbeat request: the body on success and the exception on failure,
 * with no other effect.
 */
package com.almefen.pipiyuewan.core.room

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.remote.RestRequestCallback
import java.io.IOException

internal class HeartBeatRunCallback: RestRequestCallback{
    override fun onSuccess(responseBody: JSONObject?) {
        Logger.json(responseBody?.toJSONString())
    }

    override fun onFailure(e: IOException?) {
        Logger.e(e,"seatHeartbeat on failure")
    }

}
