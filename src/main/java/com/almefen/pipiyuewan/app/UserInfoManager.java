/*
 * Keeps the logged-in user and per-user extras (privilege info, chat medal, gold nickname, mic
 * background, login and secondary phone) in one process-wide instance. setUser announces login
 * changes by posting UserLoginStatusChangeEvent, and on logout it clears most extras. initInfo
 * fires five server requests whose callbacks either store results in these fields or post EventBus
 * events carrying them, so screens read the fields or subscribe to the events. Fields are plain
 * and unlocked, written from whatever thread the callbacks run on.
 */
package com.almefen.pipiyuewan.app;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.UserBalance;
import com.almefen.pipiyuewan.bean.UserChatGoldNameInfo;
import com.almefen.pipiyuewan.bean.UserChatMedalInfo;
import com.almefen.pipiyuewan.bean.UserFreeBalance;
import com.almefen.pipiyuewan.bean.UserMicBackgroudInfo;
import com.almefen.pipiyuewan.bean.UserPrivilegeInfo;
import com.almefen.pipiyuewan.bean.Vactor;
import com.almefen.pipiyuewan.bean.room.UserDetail;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.event.UserLoginStatusChangeEvent;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.remote.UserService;

import java.io.IOException;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class UserInfoManager {
    private static final String TAG = "UserInfoManager";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    @Nullable
    private User user;

    @Nullable
    public User getUser() {
        return user;
    }

    /**
     * Only a null user clears state: the four privilege extras and the login phone flag and number
     * are reset, while the secondary phone fields and vactor keep their values. The event is
     * posted on every call, even when the same user is set again, and carries true when a user is
     * now present.
     */
    public void setUser(@Nullable User user) {
        this.user = user;
        if (this.user == null) {
            setUserChatGoldNameInfo(null);
            setUserChatMedalInfo(null);
            setUserMicBackgroudInfo(null);
            setUserPrivilegeInfo(null);
            setHasBindLoginPhone(false);
            setLoginPhone("");
        }
        EventBus.getDefault().post(new UserLoginStatusChangeEvent(this.user != null));


    }

    @Deprecated
    private Vactor vactor;


    public Vactor getVactor() {
        return vactor;
    }

    public void setVactor(Vactor vactor) {
        this.vactor = vactor;
    }

    public boolean isLogin() {
        return user != null;
    }

    /**
     * Returns 0 when logged out; initUserPrivilegeInfo passes this value straight into its
     * request.
     */
    public long getLoginUserId() {
        if (user != null) {
            return user.getUid();
        }

        return 0;
    }

    @Nullable
    private UserPrivilegeInfo mUserPrivilegeInfo;

    @Nullable
    private UserChatGoldNameInfo mUserChatGoldNameInfo;

    @Nullable
    private UserChatMedalInfo mUserChatMedalInfo;

    @Nullable
    private UserMicBackgroudInfo mUserMicBackgroudInfo;

    @Nullable
    public UserPrivilegeInfo getUserPrivilegeInfo() {
        return mUserPrivilegeInfo;
    }

    public void setUserPrivilegeInfo(@Nullable UserPrivilegeInfo userPrivilegeInfo) {
        mUserPrivilegeInfo = userPrivilegeInfo;
    }


    @Nullable
    public UserChatGoldNameInfo getUserChatGoldNameInfo() {
        return mUserChatGoldNameInfo;
    }

    public void setUserChatGoldNameInfo(@Nullable UserChatGoldNameInfo userChatGoldNameInfo) {
        mUserChatGoldNameInfo = userChatGoldNameInfo;
    }


    @Nullable
    public UserChatMedalInfo getUserChatMedalInfo() {
        return mUserChatMedalInfo;
    }

    public void setUserChatMedalInfo(@Nullable UserChatMedalInfo userChatMedalInfo) {
        mUserChatMedalInfo = userChatMedalInfo;
    }


    @Nullable
    public UserMicBackgroudInfo getUserMicBackgroudInfo() {
        return mUserMicBackgroudInfo;
    }

    public void setUserMicBackgroudInfo(@Nullable UserMicBackgroudInfo userMicBackgroudInfo) {
        mUserMicBackgroudInfo = userMicBackgroudInfo;
    }

    private boolean hasBindLoginPhone = false;

    public boolean isHasBindLoginPhone() {
        return hasBindLoginPhone;
    }

    public void setHasBindLoginPhone(boolean hasBindLoginPhone) {
        this.hasBindLoginPhone = hasBindLoginPhone;
    }

    private String loginPhone = "";

    public String getLoginPhone() {
        return loginPhone;
    }

    public void setLoginPhone(String loginPhone) {
        this.loginPhone = loginPhone;
    }

    private boolean hasBindSecPhone = false;

    public boolean isHasBindSecPhone() {
        return hasBindSecPhone;
    }

    public void setHasBindSecPhone(boolean hasBindSecPhone) {
        this.hasBindSecPhone = hasBindSecPhone;
    }

    private String secPhone = "";

    public String getSecPhone() {
        return secPhone;
    }

    public void setSecPhone(String secPhone) {
        this.secPhone = secPhone;
    }

    /**
     * Only code 200 with a data object reaches the update. The parsed user is written to the field
     * directly, not through setUser, so no UserLoginStatusChangeEvent is posted and no extras are
     * cleared; listeners learn of it through QueryUserInfoResultEvent instead. Transport failures,
     * other codes and parse errors are only logged, so no result event arrives in those cases.
     */
    public void queryUserInfo(long uid, boolean isAnchor) {
        UserService.getUserInfo(String.valueOf(uid), isAnchor, new RestRequestCallback() {

            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "queryUserInfo onFailure", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "queryUserInfo onSuccess = " + jsonObject.toJSONString());
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj != null) {
                        try {
                            User user = dataObj.getObject("user", User.class);
                            UserInfoManager.this.user = user;
                            EventBus.getDefault().post(new Event.QueryUserInfoResultEvent(user));
                        } catch (Exception e) {
                            Log.e(TAG, "parse vactor", e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Nothing is stored: the whole data object is parsed as UserDetail and handed out through
     * QueryUserDetailInfoResultEvent, while failures and codes other than 200 are only logged.
     */
    public void getUserDetailInfo(long uid, boolean isAnchor) {

        UserService.getUserDetailInfo(String.valueOf(uid), isAnchor, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.e(TAG, "getUserDetailInfo onFailure", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.d(TAG, "getUserDetailInfo onSuccess = " + jsonObject.toJSONString());

                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    try {
                        UserDetail userDetail = jsonObject.getObject("data", UserDetail.class);

                        EventBus.getDefault().post(new Event.QueryUserDetailInfoResultEvent(userDetail));
                    } catch (Exception e) {
                        Log.e(TAG, "parse UserDetailInfo onFailure", e);
                    }
                }
            }
        });
    }


    /**
     * Unlike the other requests, this one does not check code. Whenever a data object is present
     * it posts BalanceChangeEvent with whatever the parser yields for the balance, freeBalance and
     * commissionBalance keys. Failures are ignored.
     */
    public void initUserBalance() {
        UserService.myMoney(new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.json(jsonObject.toJSONString());

                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    UserBalance userBalance = dataObj.getObject("balance", UserBalance.class);
                    UserFreeBalance userFreeBalance = dataObj.getObject("freeBalance", UserFreeBalance.class);
                    BigDecimal commissionBalance = dataObj.getBigDecimal("commissionBalance");

                    EventBus.getDefault().post(new Event.BalanceChangeEvent(userBalance, userFreeBalance, commissionBalance));
                }
            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    /**
     * On code 200 the data object replaces the stored privilege info; other codes and transport
     * failures leave the previous value, and parse errors are printed and dropped.
     */
    public void initUserPrivilegeInfo() {
        UserService.queryUserPagePrivilegeInfo(getLoginUserId(), new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    try {
                        UserPrivilegeInfo userPrivilegeInfo = jsonObject.getObject("data", UserPrivilegeInfo.class);
                        setUserPrivilegeInfo(userPrivilegeInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(IOException e) {
            }
        });
    }

    public void initMyInUsePrivileges() {
        // privilege groups: 5 chat medal, 6 gold nickname, 7 mic background
        int[] groupIds = {5, 6, 7};

        // Results come back in data.userPrivilegeMap keyed by group id as a string. For example, a
        // map holding only "5" and "7" sets the chat medal and mic background and leaves the gold
        // nickname as it was, because an absent key never clears a stored value.
        UserService.listMyInUsePrivilegesByGroupIds(groupIds, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.e("initMyInUsePrivileges onFailure", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.json(jsonObject.toJSONString());
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    JSONObject needJson = jsonObject.getJSONObject("data");
                    JSONObject json = needJson.getJSONObject("userPrivilegeMap");
                    if (json.containsKey("5")) {
                        UserChatMedalInfo userChatMedalInfo = json.getObject("5", UserChatMedalInfo.class);
                        setUserChatMedalInfo(userChatMedalInfo);
                    }

                    if (json.containsKey("6")) {
                        UserChatGoldNameInfo userChatGoldNameInfo = json.getObject("6", UserChatGoldNameInfo.class);
                        setUserChatGoldNameInfo(userChatGoldNameInfo);
                    }

                    if (json.containsKey("7")) {
                        UserMicBackgroudInfo userMicBackgroudInfo = json.getObject("7", UserMicBackgroudInfo.class);
                        setUserMicBackgroudInfo(userMicBackgroudInfo);
                    }

                }
            }
        });
    }


    /**
     * 判断是否绑定登录手机，
     *
     */
    public void initIsBindLoginPhone() {
        // Only code 200 changes anything, setting the bound flag to true and the number from
        // data.loginMobile; no response here sets the flag back to false, which happens only in
        // setUser(null).
        UserService.getMyLoginMobile(new RestRequestCallback(){

            @Override
            public void onFailure(IOException e) {
                Logger.e("initIsBindLoginPhone onFailure", e);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.json(jsonObject.toJSONString());
                int code = jsonObject.getIntValue("code");
                if (code == 200) {
                    UserInfoManager.this.setHasBindLoginPhone(true);
                    UserInfoManager.this.setLoginPhone(jsonObject.getJSONObject("data").getString("loginMobile"));

                }

            }
        });
    }


    private void requestSecurityNumber() {

        // Every outcome rewrites both secondary phone fields: a failure or a code other than 200
        // marks the phone unbound with an empty number, and code 200 with a non-empty userMobile
        // stores it as bound.
        RoomService.request("user/getMySecMobile", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("bglbgl", e.toString());
                UserInfoManager.this.setHasBindSecPhone(false);
                UserInfoManager.this.setSecPhone("");
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                Log.i(TAG, jsonObject.toJSONString());
                if (jsonObject.getInteger("code") == 200) {
                    Log.i("NewSettingActivity", "has");
                    String mobile = jsonObject.getJSONObject("data").getString("userMobile");
                    // An empty mobile with code 200 clears the secondary phone state.
                    if(!TextUtils.isEmpty(mobile)) {
                        UserInfoManager.this.setHasBindSecPhone(true);
                        UserInfoManager.this.setSecPhone(mobile);
                    } else {
                        UserInfoManager.this.setHasBindSecPhone(false);
                        UserInfoManager.this.setSecPhone("");
                    }
                } else {

                    UserInfoManager.this.setHasBindSecPhone(false);
                    UserInfoManager.this.setSecPhone("");
                }

            }
        });

    }


    /**
     * Returns an empty string, not null, when logged out.
     */
    public String getCurrentUserNick() {
        if(user != null) {
            return user.getNick();
        }

        return "";
    }

    public void initInfo(){
        // These requests are independent; calling them in this order does not order their
        // responses, so nothing should rely on one result arriving before another. The privilege
        // request uses getLoginUserId, so calling this before a user is set sends id 0.
        initUserBalance();
        initUserPrivilegeInfo();
        initMyInUsePrivileges();
        initIsBindLoginPhone();

        requestSecurityNumber();
    }
}
