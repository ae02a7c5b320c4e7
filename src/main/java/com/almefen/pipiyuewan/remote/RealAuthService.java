/*
 * Real-name certification requests: the current certification and its state, and submitting
 * one (name, ID number, the three ID card pictures, and the security phone's SMS code).
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class RealAuthService implements RestService {

    public static void getAuthInfo(RestRequestCallback callback) {
        OkHttpClientUtil.doPost(REST_SERVER + "realAuth/info", new FormBody.Builder().build(), callback);
    }

    public static void submitAuth(String realName, String idCard, String idCardFront, String idCardBack,
                                  String idCardHand, String mobile, String code, RestRequestCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("realName", realName)
                .add("idCard", idCard)
                .add("idCardFront", idCardFront)
                .add("idCardBack", idCardBack)
                .add("idCardHand", idCardHand)
                .add("mobile", mobile)
                .add("code", code)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "realAuth/submit", body, callback);
    }
}
