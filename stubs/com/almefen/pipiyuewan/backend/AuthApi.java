/*
 * Part of the backend stand-in (see BackendServer): login by SMS code, registration, token refresh,
 * the push device id reported after a login, and logout. A login reply carries the access token, refresh token, expiry, the IM token and the
 * user, as AuthService's callers read them.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

class AuthApi {
    private final Store store;

    AuthApi(Store store) {
        this.store = store;
    }

    /** The session of the request's bearer token, or null when it carries none that is valid. */
    static Store.Session currentSession(Store store, Request request) {
        String token = request.bearerToken();
        return token.isEmpty() ? null : store.session(token);
    }

    static JSONObject notLoggedIn() {
        return Reply.error(401, "請先登錄");
    }

    private static boolean isMobile(String mobile) {
        return mobile.matches("\\d{11}");
    }

    private JSONObject loginReply(Store.UserRecord user) {
        Store.Session s = store.openSession(user.uid);
        JSONObject data = new JSONObject(true);
        data.put("token", s.token);
        data.put("refreshToken", s.refreshToken);
        data.put("expireTime", s.expireTime);
        data.put("rongToken", s.rongToken);
        data.put("user", user.toJson());
        return Reply.ok("登錄成功", data);
    }

    /** loginCode: mobile. Sends a new code to that number. */
    JSONObject loginCode(Request request) {
        String mobile = request.param("mobile").trim();
        if (!isMobile(mobile)) {
            return Reply.error(400, "無效的手機號");
        }
        store.sendSmsCode(mobile);
        JSONObject data = new JSONObject();
        data.put("mobile", mobile);
        return Reply.ok("驗證碼已發送", data);
    }

    /** verifyCode: mobile, code. Logs in, making the account on a number's first login. */
    JSONObject verifyCode(Request request) {
        String mobile = request.param("mobile").trim();
        if (!store.useSmsCode(mobile, request.param("code").trim())) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        Store.UserRecord user;
        synchronized (store) {
            user = store.userByMobile(mobile);
            if (user == null) {
                user = store.newUser();
                user.mobile = mobile;
            }
        }
        return loginReply(user);
    }

    /**
     * register: a new account by mobile (with its SMS code) or by third-party account
     * (thirdType, thirdName), with password (MD5), nick, avatar, gender ("0" male, "1" female) and
     * intro.
     */
    JSONObject register(Request request) {
        String mobile = request.param("mobile").trim();
        String thirdType = request.param("thirdType");
        String thirdId = request.param("thirdName");
        if (mobile.isEmpty() && thirdId.isEmpty()) {
            return Reply.error(400, "請填寫手機號");
        }
        if (!mobile.isEmpty() && !store.useSmsCode(mobile, request.param("code").trim())) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        Store.UserRecord user;
        synchronized (store) {
            if ((!mobile.isEmpty() && store.userByMobile(mobile) != null)
                    || (!thirdId.isEmpty() && store.userByThirdAccount(thirdType, thirdId) != null)) {
                return Reply.error(409, "該賬號已註冊");
            }
            user = store.newUser();
            user.mobile = mobile;
            user.thirdType = thirdType;
            user.thirdId = thirdId;
            user.passwordMd5 = request.param("password");
            user.nick = request.param("nick");
            user.avatar = request.param("avatar");
            user.intro = request.param("intro");
            String gender = request.param("gender");
            user.sex = "0".equals(gender) ? 2 : "1".equals(gender) ? 1 : 0;
        }
        return loginReply(user);
    }

    /** refreshLoginToken: token, refreshToken. A new session replaces the old one. */
    JSONObject refreshLoginToken(Request request) {
        Store.UserRecord user = store.useRefreshToken(request.param("token"), request.param("refreshToken"));
        if (user == null) {
            return Reply.error(401, "登錄已過期，請重新登錄");
        }
        return loginReply(user);
    }

    /** updateDeviceId: deviceId, type; kept on the logged-in user. */
    JSONObject updateDeviceId(Request request) {
        Store.Session s = currentSession(store, request);
        if (s == null) {
            return notLoggedIn();
        }
        synchronized (store) {
            store.user(s.uid).deviceId = request.param("deviceId");
        }
        return Reply.ok(null);
    }

    /** logout: ends the session of the request's token. */
    JSONObject logout(Request request) {
        Store.Session s = currentSession(store, request);
        if (s != null) {
            store.closeSession(s);
        }
        return Reply.ok(null);
    }
}
