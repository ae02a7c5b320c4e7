/*
 * Handles authentication against the REST server: registration, SMS codes, login by code or third
 * party, phone rebinding, token refresh, logout and push-device reporting. register, verifyCode,
 * thirdLogin and the asynchronous refreshJWT wrap the caller's callback in JWTAuthCallbackWrapper.
 * On a code-200 reply it copies the token, refresh token and expiry into RestJWTAuthInterceptor's
 * static fields and saves them before the caller sees the reply. autoLogin and logout read and
 * clear that same shared state, so autoLogin only reaches the network after a login or refresh has
 * stored tokens. Several requests tag themselves with the Umeng push registration id and the
 * Android release string.
 */
package com.almefen.pipiyuewan.remote;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.umeng.message.PushAgent;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.util.DigestUtil;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Response;

public class AuthService implements RestService{

    /**
     * Type codes; 3, 7 and 8 match the thirdType codes listed on thirdLogin below.
     */
    public static final String MOBILE = "9";
    public static final String WX_UNIONID_TYPE = "3";
    public static final String QQ_TYPE = "8";
    public static final String SINA_TYPE = "7";
    /**
     * Sent as the os field by register, verifyCode, both refreshJWT overloads and thirdLogin.
     */
    public static final String ANDROID_DEVICE_ID ="1";

    /**
     * 注册
     *
     */
    public static void register(String mobile, String pwd, String nick, String code, String thirdType, String thirdName, String avatar, String gender, String intro, RestRequestCallback callback){

        // The push registration id is read at call time and sent as aliasName, so the server gets
        // this device's push id along with the new account.
        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceToken = mPushAgent.getRegistrationId();
        // The plain password is replaced by its MD5 digest before it goes into the form, so only
        // the digest is sent.
        pwd = DigestUtil.getMD5(pwd);

        // The Android release string, e.g. "10", not the numeric SDK level.
        String version = android.os.Build.VERSION.RELEASE;

        // type is fixed to "1", which the refreshJWT comments list as android.
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("password", pwd)
                .add("nick", nick)
                .add("type", "1")
                .add("aliasName", deviceToken)
                .add("code", code)
                .add("thirdType", thirdType)
                .add("thirdName", thirdName)
                .add("avatar", avatar)
                .add("gender", gender)
                .add("intro", intro)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        String url = REST_SERVER + "register";
        // Wrapped so that a code-200 reply also stores the returned tokens locally.
        OkHttpClientUtil.doPost(url, formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * 登录验证码
     *
     */
    public static void sendLoginCode(String mobile, RestRequestCallback callback){

        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("type", "1")
                .build();
        String url = REST_SERVER + "loginCode";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 换绑手机验证
     *
     */
    public static void changeNumberCode(String mobile, String code, RestRequestCallback callback) {

        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("code", code)
                .build();
        String url = REST_SERVER + "user/changeSecMobile";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 统计上报
     *
     */
    public static void report(String reportUrl, RestRequestCallback callback){

        FormBody formBody = new FormBody.Builder()
                .build();
        // reportUrl is appended unchanged as a path under REST_SERVER, so the caller picks the
        // endpoint; the body is empty.
        String url = REST_SERVER + reportUrl;
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 换绑手机,向老手机发送验证码
     *
     */
    public static void sendNumberCode(String mobile, RestRequestCallback callback) {

        // First step of rebinding per the Javadocs: code to the old phone, then verifyNumber, then
        // changeNumberCode; the code here does not enforce that order.
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .build();
        String url = REST_SERVER + "user/sendSecMobileVerifyCode";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 换绑手机,校验手机验证码
     *
     */
    public static void verifyNumber(String mobile, String code, RestRequestCallback callback) {

        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("code", code)
                .build();
        String url = REST_SERVER + "user/verifySecMobile";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }

    /**
     * 注册验证码和找回密码验证码
     * @param mobile  手机号
     * @param type    1：注册 2：找回密码
     */
    public static void sendValidCode(String mobile, String type, RestRequestCallback callback){
        // type passes through as given: "1" for registration, "2" for password recovery, per the
        // Javadoc.
        FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("type", type)
                .build();
        String url = REST_SERVER + "sms/validcode";
        OkHttpClientUtil.doPost(url, formBody, callback);
    }


    /**
     * 验证码登录
     *
     */
    public static void verifyCode(String mobile, String code, RestRequestCallback callback) {
        // Unlike register, the push id goes under deviceId here.
        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceToken = mPushAgent.getRegistrationId();
        final FormBody formBody = new FormBody.Builder()
                .add("mobile", mobile)
                .add("code", code)
                .add("type", "1")
                .add("deviceId", deviceToken)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        String url = REST_SERVER + "verifyCode";
        // On a code-200 reply the wrapper saves the tokens before the caller's onSuccess runs.
        OkHttpClientUtil.doPost(url, formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * 使用refresh token刷新access token
     */
    public static void refreshJWT(String token, String refreshToken, RestRequestCallback callback){

        String version = android.os.Build.VERSION.RELEASE;
        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceToken = mPushAgent.getRegistrationId();

        // Carries the current token pair and the device and version data that the login calls
        // send.
        final FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("refreshToken", refreshToken)
                .add("type", "1")   //1 android 2 ios 3pc 4windows 5代表专门用于App 升级强制升级使用。
                .add("deviceId", deviceToken)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();

        String url = REST_SERVER + "refreshLoginToken";

        // Asynchronous refresh; a code-200 reply replaces the stored token pair and expiry through
        // the wrapper.
        OkHttpClientUtil.doPost(url, formBody, new JWTAuthCallbackWrapper(callback));
    }


    /**
     * 使用refresh token同步刷新access token
     */
    public static Response refreshJWT(String token, String refreshToken){

        // Synchronous overload that returns the raw OkHttp Response instead of calling back;
        // nothing here saves new tokens, so the caller must read the body and store them.
        String version = android.os.Build.VERSION.RELEASE;
        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceToken = mPushAgent.getRegistrationId();

        final FormBody formBody = new FormBody.Builder()
                .add("token", token)
                .add("refreshToken", refreshToken)
                .add("type", "1")   //1 android 2 ios 3pc 4windows 5代表专门用于App 升级强制升级使用。
                .add("deviceId", deviceToken)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();

        String url = REST_SERVER + "refreshLoginToken";

        return OkHttpClientUtil.doPostSync(url, formBody, null);
    }

    /**
     * 使用refresh token自动登录
     */
    public static void autoLogin(RestRequestCallback callback){
        // Both stored values must be non-blank, or the callback fails at once with an empty
        // IOException and no request is made; after logout both are "", so autoLogin goes straight
        // to onFailure.
        if(StringUtils.isNotBlank(RestJWTAuthInterceptor.JWT) && StringUtils.isNotBlank(RestJWTAuthInterceptor.REFRESH_TOKEN))
            refreshJWT(RestJWTAuthInterceptor.JWT, RestJWTAuthInterceptor.REFRESH_TOKEN, callback);
        else
            callback.onFailure(new IOException());
    }

    /**
     * 登出
     *
     */
    public static void logout() {
        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String deviceToken = mPushAgent.getRegistrationId();
        final FormBody formBody = new FormBody.Builder()
                .add("deviceId", deviceToken)
                .build();
        String url = REST_SERVER + "logout";
        // The reply's content is ignored and no caller is notified; success and failure both end
        // in clearLocalAuthToken.
        OkHttpClientUtil.doPost(url, formBody, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                clearLocalAuthToken(); //请求异常时，也清空本地密钥。
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                clearLocalAuthToken();
            }
        });
    }

    private static void clearLocalAuthToken() {
        // Blank tokens and a zero expiry are saved, so a later autoLogin sees blank values and
        // fails without a request.
        RestJWTAuthInterceptor.JWT="";
        RestJWTAuthInterceptor.REFRESH_TOKEN="";
        RestJWTAuthInterceptor.EXPIRE_TIME=0;
        RestJWTAuthInterceptor.saveLocalJWTData();
    }


    /**
     * 第三方登录。
     * thirdType 3-微信 5-office_app模式 6-office_h5模式 7-新浪微博 8-QQ
     *
     */
    public static void thirdLogin(String aliasName, String thirdType,
                                  String openId, String openType,
                                  RestRequestCallback callback) {
        // Here aliasName comes from the caller rather than from PushAgent.
        String version = android.os.Build.VERSION.RELEASE;
        final FormBody formBody = new FormBody.Builder()
                .add("aliasName", aliasName)
                .add("thirdType", thirdType)
                .add("openId", openId)
                .add("openType", openType)
                .add("version", version)
                .add("os", ANDROID_DEVICE_ID)
                .build();
        String url = REST_SERVER + "thirdLogin";
        OkHttpClientUtil.doPost(url, formBody, new JWTAuthCallbackWrapper(callback));
    }

    /**
     * 上报推送设备id
     *
     */
    public static void updateDeviceId() {

        PushAgent mPushAgent = PushAgent.getInstance(VactorApplication.getInstance());
        String geTuiDeviceId = mPushAgent.getRegistrationId();
        final FormBody formBody = new FormBody.Builder()
                .add("deviceId", geTuiDeviceId)
                .add("type", "1")
                .build();
        String url = REST_SERVER + "updateDeviceId";
        // No callback is given, so the outcome is not reported back to any caller.
        OkHttpClientUtil.doPost(url, formBody, null);
    }

    /**
     * 包装一层RestRequestCallback，onSuccess中判断成功，执行JWT信息本地保存，然后给外层回调
     */
    private static class JWTAuthCallbackWrapper implements RestRequestCallback {
        /**
         * The caller's callback; when it is null, the wrapper still saves tokens but forwards
         * nothing.
         */
        private RestRequestCallback callback;
        JWTAuthCallbackWrapper(RestRequestCallback callback){
            this.callback=callback;
        }
        @Override
        public void onFailure(IOException e) {
            // Failures pass through untouched; stored tokens are left as they were.
            if(callback!=null)
                callback.onFailure(e);
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            //请求成功
            if(jsonObject!=null && jsonObject.getIntValue("code")==200){
                JSONObject data = jsonObject.getJSONObject("data");
                //本地保存JWT
                RestJWTAuthInterceptor.JWT=data.getString("token");
                RestJWTAuthInterceptor.REFRESH_TOKEN=data.getString("refreshToken");
                RestJWTAuthInterceptor.EXPIRE_TIME=data.getLong("expireTime");
                // Saving happens before the caller's onSuccess, so the caller already finds the
                // new JWT in RestJWTAuthInterceptor.
                RestJWTAuthInterceptor.saveLocalJWTData();
            }
            // The caller gets the raw reply for every success, including non-200 codes, and must
            // check code itself.
            if(callback!=null)
                callback.onSuccess(jsonObject);
        }
    }

}
