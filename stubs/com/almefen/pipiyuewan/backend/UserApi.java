/*
 * Part of the backend stand-in (see BackendServer): user data. userDetailInfo answers in the
 * presenter form (errorCode, fields at the top level, as the UserDetail bean reads them).
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class UserApi {
    private final Store store;

    UserApi(Store store) {
        this.store = store;
    }

    /** user/userDetailInfo: targetUid, withAlbum. */
    JSONObject userDetailInfo(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        Store.UserRecord user = store.user(request.longParam("targetUid", -1));
        if (user == null) {
            return Reply.error(404, "用戶不存在");
        }
        JSONObject fields = new JSONObject(true);
        fields.put("user", user.toJson());
        fields.put("album", new JSONArray());
        fields.put("friend", false);
        fields.put("subscrible", false);
        fields.put("black", false);
        fields.put("fansCount", 0);
        fields.put("giftCounts", new JSONArray());
        fields.put("isLiving", false);
        fields.put("roomId", 0);
        return Reply.presenter(fields);
    }

    /** user/getMySecMobile: the security mobile bound to the logged-in account ("" when none). */
    JSONObject getMySecMobile(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        JSONObject data = new JSONObject();
        data.put("userMobile", store.user(s.uid).secMobile);
        return Reply.ok(data);
    }
}
