/*
 * Client for the invitation and reward endpoints under userinvitation/. Each method builds a small
 * form body, which holds a page number, a product id, an inviter number or nothing. It appends its
 * path to the shared REST_SERVER base from RestService and posts through OkHttpClientUtil. Reading
 * the JSON reply is left to the supplied callback. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AppShareService implements RestService {

    /**
     * 礼品兑换礼品清单
     *
     */
    public static void getExchangeGiftList(int pageNo, RestRequestCallback callback) {
        // The page number is sent as its decimal text; zero or negative values pass through
        // unchecked.
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", String.valueOf(pageNo))
                .build();
        String url = REST_SERVER + "userinvitation/exchangeGiftList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 我的兑换特权商品清单
     *
     */
    public static void getMyExchangeGifts(int pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", String.valueOf(pageNo))
                .build();
        String url = REST_SERVER + "userinvitation/getMyExchangeGifts";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 兑换礼品
     *
     */
    public static void exchangePrivileges(int pid, RestRequestCallback callback) {
        // pid goes as decimal text, e.g. 12 becomes "12"; which product it names is decided by the
        // server.
        FormBody formBody = new FormBody.Builder()
                .add("pid", String.valueOf(pid))
                .build();
        String url = REST_SERVER + "userinvitation/exchangePrivileges";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 获取分享奖励说明信息
     *
     */
    public static void getInvitationBaseInfo(RestRequestCallback callback) {
        // An empty form still makes this a POST with an empty body, like the other endpoints here.
        FormBody formBody = new FormBody.Builder()
                .build();
        String url = REST_SERVER + "userinvitation/invitationBaseInfo";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 记录特权兑换信息，并返回特权信息内容:{"entitle-60":"身份","decoration-50":"房间皮肤"};
     *          例子：{“code"：“200”，“message:”操作成功”，“data":{“entitle-60":"身份","decoration-50":"房间皮肤"}}
     *
     */
    public static void setPrivilegeUse(String inviterUserNum, RestRequestCallback callback) {
        // The inviter number is forwarded exactly as the caller gives it, with no trimming or
        // checks.
        FormBody formBody = new FormBody.Builder()
                .add("inviterUserNum", inviterUserNum)
                .build();
        String url = REST_SERVER + "userinvitation/setPrivilegeUse";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 我的分享邀请清单
     *
     */
    public static void getMyInvitations(int pageNo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", String.valueOf(pageNo))
                .build();
        String url = REST_SERVER + "userinvitation/getMyInvitations";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

}
