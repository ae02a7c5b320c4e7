/*
 * Keeps the login tokens (JWT access token, refresh token, expiry) and adds the access token to
 * every request as "Authorization: Bearer <JWT>". The tokens are read from the app's CommonPref
 * store when this class is first used, so a restarted app can log in again with them
 * (AuthService.autoLogin), and written back by saveLocalJWTData.
 */
package com.almefen.pipiyuewan.remote;

import android.app.ActivityThread;
import android.content.Context;

import com.almefen.pipiyuewan.util.CommonPref;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RestJWTAuthInterceptor implements Interceptor {
    private static final String KEY_JWT = "key_jwt";
    private static final String KEY_REFRESH_TOKEN = "key_refresh_token";
    private static final String KEY_EXPIRE_TIME = "key_jwt_expire_time";

    public static String JWT = "";
    public static String REFRESH_TOKEN = "";
    public static long EXPIRE_TIME = 0;

    static {
        loadLocalJWTData();
    }

    private static CommonPref pref() {
        Context context = ActivityThread.currentApplication();
        return CommonPref.instance(context);
    }

    public static void loadLocalJWTData() {
        CommonPref pref = pref();
        JWT = pref.getString(KEY_JWT, "");
        REFRESH_TOKEN = pref.getString(KEY_REFRESH_TOKEN, "");
        EXPIRE_TIME = pref.getLong(KEY_EXPIRE_TIME, 0);
    }

    public static void saveLocalJWTData() {
        CommonPref pref = pref();
        pref.putString(KEY_JWT, JWT);
        pref.putString(KEY_REFRESH_TOKEN, REFRESH_TOKEN);
        pref.putLong(KEY_EXPIRE_TIME, EXPIRE_TIME);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String jwt = JWT;
        if (jwt != null && !jwt.isEmpty()) {
            request = request.newBuilder().header("Authorization", "Bearer " + jwt).build();
        }
        return chain.proceed(request);
    }
}
