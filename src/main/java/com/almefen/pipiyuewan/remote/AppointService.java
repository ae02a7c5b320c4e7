/*
 * Client for taking orders. One GET lists the orders that are open to grab, and one POST claims an
 * order by its appointId. Both hand the server reply to the caller's callback.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AppointService implements RestService {

    /**
     * 查找可以被接单的订单
     *
     */
    public static void grabStateOrders(RestRequestCallback callback) {
        // The current-millisecond _t query parameter makes each poll URL differ from the last, so
        // a cached reply to an earlier poll cannot be reused.
        String url = REST_SERVER + "appoint/grabStateOrders"+"?_t="+System.currentTimeMillis();
        OkHttpClientUtil.doGet(url, callback);
    }

    /**
     * 接单
     * @param appointId
     */
    public static void grabOrder(String appointId,RestRequestCallback callback) {

        FormBody formBody = new FormBody.Builder()
                .add("appointId", appointId)
                .build();
        String url = REST_SERVER + "appoint/grabOrder";
        OkHttpClientUtil.doPost(url, formBody, callback);

    }
}
