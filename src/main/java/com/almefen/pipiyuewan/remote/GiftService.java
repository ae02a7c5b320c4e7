/*
 * Sends a gift by posting its id, its count and the recipient to gift/send, and leaves the reply
 * to the callback.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class GiftService implements RestService {

    /**
     * 发送礼物
     *
     */
    public static void sendGift(int giftId, String targetUid, int amount, RestRequestCallback callback) {
        // The recipient goes under the form key vactorId; joining it to "" turns a null targetUid
        // into the text "null".
        FormBody formBody = new FormBody.Builder()
                .add("giftId", String.valueOf(giftId))
                .add("amount", String.valueOf(amount))
                .add("vactorId", "" + targetUid)
                .build();
        String url = REST_SERVER + "gift/send";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


}
