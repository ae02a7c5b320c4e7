/*
 * Order requests: making a payment order for a product with a payment channel (e.g. "alipay").
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class OrderService implements RestService {

    public static void genProductOrder(int productId, String payType, RestRequestCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("productId", String.valueOf(productId))
                .add("payType", payType)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "order/genProductOrder", body, callback);
    }
}
