/*
 * Turns a raw fastjson reply into a BasicHttpResponse.
 */
package com.almefen.pipiyuewan.remote

import com.alibaba.fastjson.JSONObject

/**
 * 描述: RestResponse工具类
 */
object BasicHttpResponseUtils {
    fun parseHttpResponse(response: JSONObject): BasicHttpResponse {
        // A missing code reads as 0 through getIntValue, while a missing desc or data comes back
        // null.
        val code = response.getIntValue("code")
        val desc = response.getString("desc")
        val data = response.getJSONObject("data")
        return BasicHttpResponse(code, desc, data)
    }
}
