/*
 * Holds one parsed server reply: status code, optional description, optional data.
 */
package com.almefen.pipiyuewan.remote

import com.alibaba.fastjson.JSONObject

data class BasicHttpResponse(
    var code: Int,
    var desc: String?,
    var data: JSONObject?
) {
}
