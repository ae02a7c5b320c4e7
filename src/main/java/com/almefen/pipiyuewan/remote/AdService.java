/*
 * Requests a banner ad by its name: the name goes as a form field in a POST, and the server's JSON
 * reply goes straight to the caller's callback.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AdService implements RestService {

    /**
     * 获取banner
     */
    public static void getBanner(String name, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("name", name)
                .build();
        String url = REST_SERVER + "/ad/banner";
        OkHttpClientUtil.doPost(url, formBody, callback);

    }


}
