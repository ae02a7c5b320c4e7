/*
 * Receives the outcome of one REST request on the main thread: the parsed JSON reply (whatever its
 * "code"), or the IOException when no usable reply came.
 */
package com.almefen.pipiyuewan.remote;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

public interface RestRequestCallback {
    void onFailure(IOException e);

    void onSuccess(JSONObject jsonObject);
}
