/*
 * Static wrappers for the version-check, chat, audit-config, location-list and system-message
 * endpoints, each passing one request and the caller's callback to OkHttpClientUtil. The POST
 * calls send URL-encoded forms, while the province, city and unread-check calls use GET. No state
 * is kept between calls.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class SystemService implements RestService {


    /**
     * All four device and version strings are sent unchanged to system/checkVersion.
     */
    public static void checkVersion(String release, String brand, String model, String version, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("release", release)
                .add("brand", brand)
                .add("model", model)
                .add("version", version)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/checkVersion", requestBody, callback);
    }


    /**
     * type, both user ids and the message text travel as Strings; nothing is converted here.
     */
    public static void chat(String type, String fromUid, String toUid, String content, RestRequestCallback callback) {
        FormBody requestBody = new FormBody.Builder()
                .add("type", type)
                .add("fromUid", fromUid)
                .add("toUid", toUid)
                .add("content", content)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/chat", requestBody, callback);
    }

    /**
     * 读取审核标记
     *
     */
    public static void androidAuditConfig(String channel,String version,RestRequestCallback callback){
        // Posts channel and version as a two-field form.
        FormBody requestBody = new FormBody.Builder()
                .add("channel",channel)
                .add("version",version)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "system/androidAuditConfig",requestBody,callback);
    }

    public static void getProvinceList(RestRequestCallback callback){
        OkHttpClientUtil.doGet(REST_SERVER + "location/provinces",callback);
    }

    public static void getCityList(int provinceId,RestRequestCallback callback){
        // provinceId is appended as decimal text, so 11 gives location/cities?pid=11.
        OkHttpClientUtil.doGet(REST_SERVER + "location/cities?pid=" + provinceId,callback);
    }

    public static void checkSystemMsgUnread(RestRequestCallback callback){
        // GET with no parameters.
        OkHttpClientUtil.doGet(REST_SERVER + "sysmsg/checkunread", callback);
    }

    public static void getSystemMsgList(RestRequestCallback callback){
        // Always asks for the first page.
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", "1")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "sysmsg/list", formBody, callback);
    }
}
