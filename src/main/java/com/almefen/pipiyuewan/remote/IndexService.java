/*
 * Fetches the listings for the home page and the square. That covers the tab list, category-paged
 * lists, a single item, keyword search, robot and rich-user lists, and an audit list. Each call
 * builds a form body, posts it to a path under REST_SERVER and passes the raw JSON to the
 * callback. Paging values arrive as strings and go on unchanged. The two getIndexList overloads
 * hit the same endpoint, and the longer one adds pageSize.
 */
package com.almefen.pipiyuewan.remote;

import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class IndexService implements RestService {

    /**
     * 获取广场tab项
     *
     */
    public static void getSquareTab(RestRequestCallback callback) {
        // An empty form still sends a POST with an empty body.
        FormBody formBody = new FormBody.Builder()
                .build();
        String url = REST_SERVER + "tabList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 获取广场list
     *
     */
    public static void getSquareList(String category,String pageNo,RestRequestCallback callback){
        // category and pageNo are already strings; callers convert page numbers themselves, e.g.
        // "1".
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();
        String url = REST_SERVER + "recList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 得到广场item
     *
     */
    public static void getSquareItem(String targetUid,RestRequestCallback callback){
        // Only the target user id is sent; the reply describes that one square entry.
        FormBody formBody = new FormBody.Builder()
                .add("targetUid", targetUid)
                .build();
        String url = REST_SERVER + "squareItem";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 搜索
     *
     */
    public static void search(String key,RestRequestCallback callback){
        // The search key is sent as given; an empty key is still posted.
        FormBody formBody = new FormBody.Builder()
                .add("key", key)
                .build();
        String url = REST_SERVER + "search";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 首页
     *
     */
    public static void getIndexList(String category,String pageNo,RestRequestCallback callback){
        // No pageSize field is sent; the four-argument overload below adds one.
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();
        String url = REST_SERVER + "indexList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 首页
     */
    public static void getIndexList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
        // Same endpoint as the overload above, with pageSize added to the form.
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .add("pageSize", pageSize)
                .build();
        String url = REST_SERVER + "indexList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 机器人列表
     */
    public static void getRobotList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
        // Same form fields as the longer getIndexList overload, but posted to robotList.
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .add("pageSize", pageSize)
                .build();
        String url = REST_SERVER + "robotList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 供AppStore审核使用
     *
     */
    public static void getAppAuditList(String category, String pageNo, RestRequestCallback callback) {
        // Sends the same category and page fields as getSquareList, to the appRecList endpoint.
        FormBody formBody = new FormBody.Builder()
                .add("category", category)
                .add("pageNo", pageNo)
                .build();
        String url = REST_SERVER + "appRecList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 获取土豪
     * @param pageNo
     * @param callback
     */
    public static void getRichUserList(String pageNo, RestRequestCallback callback){
        // Only a page number is sent; there is no category filter.
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", pageNo)
                .build();
        String url = REST_SERVER + "userList";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }
}
