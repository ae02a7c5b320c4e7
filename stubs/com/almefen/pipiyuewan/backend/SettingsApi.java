/*
 * Part of the backend stand-in (see BackendServer): the settings' server side. The version check
 * (always one newer than the app's, its file served under system/apk/), security phone
 * (send a code, check the bound number's code, bind or replace the number), the login phone
 * binding, reports (users, rooms and the bug feedback, kept in memory), and young mode per device
 * ("hdid"): a password (MD5, as the app sends it) turns it on and off, a day allows 40 minutes of
 * use, and 22:00 to 06:00 is barred unless the password lifts the limit.
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

class SettingsApi {
    static final long YOUNG_DAY_MILLIS = 40 * 60 * 1000L;

    private final Store store;
    private final Map<String, YoungState> young = new HashMap<>();

    SettingsApi(Store store) {
        this.store = store;
    }

    private static class YoungState {
        boolean open;
        String pwdMd5 = "";
        long usedMillis;
        int usedDay;
        /** Until this time the night bar is lifted (the password was given). */
        long nightFreeUntil;
    }

    // ---- version ----

    /** system/checkVersion: release, brand, model, version. The next version after it, its notes and file. */
    JSONObject checkVersion(Request request) {
        String posted = request.param("version").trim();
        int dot = posted.lastIndexOf('.');
        String latest;
        try {
            latest = posted.substring(0, dot + 1) + (Long.parseLong(posted.substring(dot + 1)) + 1);
        } catch (NumberFormatException e) {
            return Reply.error(400, "無效的版本號");
        }
        JSONObject data = new JSONObject(true);
        data.put("version", latest);
        data.put("content", "修復已知問題");
        data.put("url", store.baseUrl + "system/apk/pipiyuewan-" + latest + ".apk");
        return Reply.ok(data);
    }

    /** system/apk/<name>.apk (the url checkVersion gives): a small file standing for the new version. */
    JSONObject apk(Request request) {
        String name = request.path().substring(request.path().lastIndexOf('/') + 1);
        return Reply.file("application/vnd.android.package-archive", ("stand-in of " + name).getBytes(StandardCharsets.UTF_8));
    }

    // ---- security phone and login phone ----

    /** user/sendSecMobileVerifyCode: mobile. */
    JSONObject sendSecMobileVerifyCode(Request request) {
        if (AuthApi.currentSession(store, request) == null) {
            return AuthApi.notLoggedIn();
        }
        String mobile = request.param("mobile").trim();
        if (!mobile.matches("\\d{11}")) {
            return Reply.error(400, "無效的手機號");
        }
        store.sendSmsCode(mobile);
        return Reply.ok("驗證碼已發送", null);
    }

    /** user/verifySecMobile: mobile (the bound security number), code sent to it. */
    JSONObject verifySecMobile(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String mobile = request.param("mobile").trim();
        if (!mobile.equals(store.user(s.uid).secMobile)) {
            return Reply.error(400, "不是綁定的密保手機");
        }
        if (!store.useSmsCode(mobile, request.param("code").trim())) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        return Reply.ok(null);
    }

    /** user/changeSecMobile: mobile, code sent to it; it becomes the security number. */
    JSONObject changeSecMobile(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String mobile = request.param("mobile").trim();
        if (!store.useSmsCode(mobile, request.param("code").trim())) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        synchronized (store) {
            store.user(s.uid).secMobile = mobile;
        }
        return Reply.ok(null);
    }

    /** user/bindLoginPhone: mobile, code, version; the number becomes the account's login phone. */
    JSONObject bindLoginPhone(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String mobile = request.param("mobile").trim();
        if (!store.useSmsCode(mobile, request.param("code").trim())) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        synchronized (store) {
            Store.UserRecord other = store.userByMobile(mobile);
            if (other != null && other.uid != s.uid) {
                return Reply.error(409, "該手機號已綁定其他賬號");
            }
            store.user(s.uid).mobile = mobile;
        }
        return Reply.ok(null);
    }

    // ---- reports ----

    /** report/submit: type (1-6), targetType, target, desc, imgs, mobile, qq, happenTime. */
    JSONObject reportSubmit(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        long type = request.longParam("type", 0);
        if (type < 1 || type > 6) {
            return Reply.error(400, "請選擇舉報類型");
        }
        JSONObject report = new JSONObject(true);
        report.put("uid", s.uid);
        report.put("type", type);
        report.put("targetType", request.longParam("targetType", 0));
        report.put("target", request.param("target"));
        report.put("desc", request.param("desc"));
        report.put("imgs", request.param("imgs"));
        report.put("mobile", request.param("mobile"));
        report.put("qq", request.param("qq"));
        report.put("happenTime", request.param("happenTime"));
        synchronized (store.reports) {
            store.reports.add(report);
        }
        BackendServer.log("report " + report.toJSONString());
        return Reply.ok(null);
    }

    // ---- young mode ----

    private synchronized YoungState young(Request request) {
        YoungState state = young.computeIfAbsent(request.param("hdid"), k -> new YoungState());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (state.usedDay != today) {
            state.usedDay = today;
            state.usedMillis = 0;
        }
        return state;
    }

    /** youngermodel/status: hdid. Open or not; when open the time left today and the night bar. */
    JSONObject status(Request request) {
        YoungState state = young(request);
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            data.put("isYoungerModel", state.open);
            if (state.open) {
                long now = System.currentTimeMillis();
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // stime: time until the bar starts (0 while barred); etime: time until it ends.
                Calendar end = (Calendar) c.clone();
                end.set(Calendar.HOUR_OF_DAY, 6);
                end.set(Calendar.MINUTE, 0);
                end.set(Calendar.SECOND, 0);
                end.set(Calendar.MILLISECOND, 0);
                if (hour >= 6) {
                    end.add(Calendar.DAY_OF_YEAR, 1);
                }
                boolean barred = (hour >= 22 || hour < 6) && now >= state.nightFreeUntil;
                Calendar start = (Calendar) end.clone();
                start.add(Calendar.HOUR_OF_DAY, -8);
                data.put("stime", barred ? 0 : Math.max(1, start.getTimeInMillis() - now));
                data.put("etime", end.getTimeInMillis() - now);
                data.put("canViewMillSec", Math.max(0, YOUNG_DAY_MILLIS - state.usedMillis));
            }
        }
        return Reply.ok(data);
    }

    /** youngermodel/openYoungerModel: hdid, pwd. */
    JSONObject openYoungerModel(Request request) {
        String pwd = request.param("pwd");
        if (pwd.isEmpty()) {
            return Reply.error(400, "請設置密碼");
        }
        YoungState state = young(request);
        synchronized (this) {
            state.open = true;
            state.pwdMd5 = pwd;
        }
        return Reply.ok(null);
    }

    /** youngermodel/closeYoungerModel: hdid, pwd (must match). */
    JSONObject closeYoungerModel(Request request) {
        YoungState state = young(request);
        synchronized (this) {
            if (!state.open) {
                return Reply.ok(null);
            }
            if (!state.pwdMd5.equals(request.param("pwd"))) {
                return Reply.error(400, "密碼錯誤");
            }
            state.open = false;
        }
        return Reply.ok(null);
    }

    /** youngermodel/clearViewTime: hdid, pwd (must match); today's time and tonight's bar are lifted. */
    JSONObject clearViewTime(Request request) {
        YoungState state = young(request);
        synchronized (this) {
            if (!state.pwdMd5.equals(request.param("pwd"))) {
                return Reply.error(400, "密碼錯誤");
            }
            state.usedMillis = 0;
            state.nightFreeUntil = System.currentTimeMillis() + 8 * 3600 * 1000L;
        }
        return Reply.ok(null);
    }

    /**
     * youngermodel/resetPwd: hdid, pwd, code. The code is the one sent to the logged-in account's
     * security or login phone.
     */
    JSONObject resetPwd(Request request) {
        Store.Session s = AuthApi.currentSession(store, request);
        if (s == null) {
            return AuthApi.notLoggedIn();
        }
        String code = request.param("code").trim();
        Store.UserRecord user = store.user(s.uid);
        if (!(store.useSmsCode(user.secMobile, code) || store.useSmsCode(user.mobile, code))) {
            return Reply.error(400, "驗證碼錯誤或已過期");
        }
        if (request.param("pwd").isEmpty()) {
            return Reply.error(400, "請設置密碼");
        }
        YoungState state = young(request);
        synchronized (this) {
            state.pwdMd5 = request.param("pwd");
        }
        return Reply.ok(null);
    }

    /** youngermodel/reportUseTime: hdid, uid, millTime (used since the last report). */
    JSONObject reportUseTime(Request request) {
        YoungState state = young(request);
        JSONObject data = new JSONObject(true);
        synchronized (this) {
            state.usedMillis += Math.max(0, request.longParam("millTime", 0));
            data.put("canViewMillSec", Math.max(0, YOUNG_DAY_MILLIS - state.usedMillis));
        }
        return Reply.ok(data);
    }
}
