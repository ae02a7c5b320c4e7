/*
 * Client for the wallet endpoints under balance/: withdrawable income, transfers, withdrawals,
 * withdrawal history and diamond exchange. Each method posts a form body to REST_SERVER and passes
 * the raw JSON reply to the callback. String amounts are sent exactly as given, with no parsing or
 * validation here.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class BalanceService implements RestService {

    /**
     * 获取可提现余额列表
     *
     */
    public static void getLeftIncome(RestRequestCallback callback) {
        // An empty form still sends a POST with an empty body.
        FormBody formBody = new FormBody.Builder()
                .build();
        String url = REST_SERVER + "balance/income";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 美人币注入美人账户
     *
     */
    public static void transfer(String amount, RestRequestCallback callback) {
        // amount is passed through as text, e.g. "10.5", with no check on its format.
        FormBody formBody = new FormBody.Builder()
                .add("amount", amount)
                .build();
        String url = REST_SERVER + "balance/transfer";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 美人账户提现
     *
     */
    public static void withDraw(String amount,String type,RestRequestCallback callback) {
        // The second argument is sent under the form key code, not type.
        FormBody formBody = new FormBody.Builder()
                .add("amount", amount)
                .add("code", type)
                .build();
        String url = REST_SERVER + "balance/withdraw";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 提现历史
     *
     */
    public static void queryWithDrawHistroy(int pageNo,int type, RestRequestCallback callback) {
        // Both the page number and the record type are sent as decimal text.
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", String.valueOf(pageNo))
                .add("type", String.valueOf(type))
                .build();
        String url = REST_SERVER + "balance/myWithdrawOrders";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 兑换钻石
     *
     */
    public static void exchangeToDiamond(int productId, String code,RestRequestCallback callback) {
        // productId is converted to decimal text, and code is forwarded unchanged.
        FormBody formBody = new FormBody.Builder()
                .add("productId", String.valueOf(productId))
                .add("code", code)
                .build();
        String url = REST_SERVER + "balance/exchangeToDiamon";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

}
