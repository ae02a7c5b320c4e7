/*
 * Part of the backend stand-in (see BackendServer): answers one path with a JSON reply.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

public interface Handler {
    JSONObject handle(Request request);
}
