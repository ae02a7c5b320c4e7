/*
 * Static navigation helpers that build Intents and start screens, plus the sequence that runs
 * after login and the one that runs on logout. gotoRefererActivity stores the logged-in user and
 * connects the IM client. The connection result then leads either to startRefererActivity, which
 * reads a referer Bundle whose BUNDLE_KEY_TYPE picks the destination, or back to NewLoginActivity
 * with a new referer. Entering a voice room goes through gotoNewVoiceRoomActivity, which is
 * guarded by the shared joinChannelInProgress flag, and then sendEntryVoiceRoomNotify, which can
 * loop through a password dialog when the server replies 401. logout and clearAuthInfo undo the
 * login state, and the many goto methods each launch one screen, most of them returning early on a
 * null Context.
 */
package com.almefen.pipiyuewan.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hlin.sensitive.SimpleKWSeekerProcessor;
import com.orhanobut.logger.Logger;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.activity.BindBankInfoActivity;
import com.almefen.pipiyuewan.activity.BindLoginPhoneActivity;
import com.almefen.pipiyuewan.activity.CharmValueExchangeActivity;
import com.almefen.pipiyuewan.activity.ChooseProvinceCityActivity;
import com.almefen.pipiyuewan.activity.EditNumberActivity;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.MyBalanceActivity;
import com.almefen.pipiyuewan.activity.NewIDCertificationActivity;
import com.almefen.pipiyuewan.activity.NewLoginActivity;
import com.almefen.pipiyuewan.activity.NewProfileActivity;
import com.almefen.pipiyuewan.activity.RegisterActivity;
import com.almefen.pipiyuewan.activity.UmengBaseActivity;
import com.almefen.pipiyuewan.activity.WebViewActivity;
import com.almefen.pipiyuewan.activity.WithDrawActivity;
import com.almefen.pipiyuewan.activity.WithDrawHistoryActivity;
import com.almefen.pipiyuewan.apache.DigestUtils;
import com.almefen.pipiyuewan.app.UserInfoManager;
import com.almefen.pipiyuewan.bean.SquareItem;
import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.Vactor;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.fragment.young.YMPwdFindActivity;
import com.almefen.pipiyuewan.fragment.young.YMPwdProcessActivity;
import com.almefen.pipiyuewan.fragment.young.YoungModePopActivity;
import com.almefen.pipiyuewan.fragment.young.YoungPwdMode;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RestRequestCallbackWrapper;
import com.almefen.pipiyuewan.remote.RoomService;
import com.almefen.pipiyuewan.remote.UserService;
import com.almefen.pipiyuewan.service.DownloadService;
import com.almefen.pipiyuewan.voiceroom.AddRoomManagerOnSeatActivity;
import com.almefen.pipiyuewan.voiceroom.CreateVoiceRoomActivity;
import com.almefen.pipiyuewan.voiceroom.EditVoiceRoomInfoActivity;
import com.almefen.pipiyuewan.voiceroom.NewVoiceRoomActivity;
import com.almefen.pipiyuewan.voiceroom.RoomManagerListActivity;
import com.almefen.pipiyuewan.voiceroom.RoomManagerSettingActivity;
import com.almefen.pipiyuewan.voiceroom.VoiceRoomOnlineUserListActivity;
import com.almefen.pipiyuewan.voiceroom.VoiceRoomPkHistoryActivity;
import com.almefen.pipiyuewan.voiceroom.VoiceRoomStartPkActivity;
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.VoiceRoomBgMusicSelectActivity;
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.VoiceRoomMusicSearchActivity;
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.VoiceRoomUploadLocalMusicActivity;
import com.almefen.pipiyuewan.widgt.CommonInputDialog;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.MainActivity;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state: every member is static, so the flag, homeActivity and the IM extension
 * registration are shared process-wide by all callers.
 */
public class ActivityUtil {
    /**
     * Keys shared by referer Bundles and Intents; BUNDLE_KEY_CLASS holds a Class object that
     * startRefererActivity casts back for the JUMP type.
     */
    public static final String BUNDLE_KEY_CLASS = "class";
    public static final String BUNDLE_KEY_UID = "uid";
    public static final String BUNDLE_KEY_TYPE = "type";
    public static final String BUNDLE_KEY_PAGE = "page";
    public static final String BUNDLE_KEY_NEW_GUY = "newGuy";

    //还未进入邀请房间动作
    public static AtomicBoolean joinChannelInProgress = new AtomicBoolean(false);

    /**
     * Values stored under BUNDLE_KEY_TYPE; startRefererActivity acts only on MAIN, CHAT and JUMP,
     * and Bundle.getInt returns 0 (DEFAULT) when the key is absent, so an untyped referer only
     * finishes the calling activity.
     */
    public static final int REFERER_TYPE_DEFAULT = 0;
    public static final int REFERER_TYPE_MAIN = 1;
    public static final int REFERER_TYPE_CHAT = 2;
    public static final int REFERER_TYPE_JUMP = 3;
    //聊天室
    public static final int REFERER_TYPE_CHAT_ROOM = 4;

    public static final int REFERER_TYPE_MAIN_NAV = 5;

    public static final int REFERER_TYPE_VACTOR_MAIN_NAV = 6;

    public static final String BUNDLE_KEY_JUMP_APPOINTMENT="appointCreate";

    /**
     * Static Activity reference; logout finishes it when it is non-null and does not reset it to
     * null afterwards.
     */
    public static Activity homeActivity;

    /**
     * Stores the user and vactor before the IM connect starts, so the connect callbacks and the
     * screens they open see the new session. The connect is asynchronous: updateDeviceId, the
     * extension-module swap and initInfo run straight away, without waiting for the connection
     * result. progressDialog may be null, and the callbacks dismiss it when it is not.
     */
    public static void gotoRefererActivity(ProgressDialog progressDialog,
                                           @NonNull String rongCloudToken,
                                           @NonNull User loginedUser,
                                           Vactor vactor,
                                           AppCompatActivity context,
                                           @NonNull Bundle referer) {
        // 设置userinfo
        UserInfoManager.getInstance().setUser(loginedUser);
        // Rebuilds the word map of SimpleKWSeekerProcessor for the newly logged-in session.
        SimpleKWSeekerProcessor.newInstance().updateWordMap();
        UserInfoManager.getInstance().setVactor(vactor);
        // Navigation happens later, inside the connect callbacks, and not in this method.
        connectRongIMAndContinue(rongCloudToken, context, referer, progressDialog);

        AuthService.updateDeviceId();
        // Runs on every login, so the image plugin is removed before any conversation screen asks
        // for plugins.
        setCommonUserExtensionModule();
        // 更新最新的用户信息
        UserInfoManager.getInstance().initInfo();
    }


    /**
     * Turns the IM connect outcome into navigation: a bad token or an error code in 404..2007
     * sends the user back to login, while success or any other error code continues to the referer
     * target.
     */
    private static void connectRongIMAndContinue(String rongCloudToken, AppCompatActivity context, Bundle referer, @Nullable ProgressDialog progressDialog) {
        Logger.i("------------------connectRongIMAndContinue");
        RongIM.connect(rongCloudToken, new RongIMClient.ConnectCallback() {
            // 连接时token错误
            public void onTokenIncorrect() {
                Logger.i("------------------onTokenIncorrect");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A token rejection is treated as an invalid session: after the toast and a silent
                // version check, the user goes to login with a referer that will later open
                // HomeActivity on TAB_ROOM. The current activity stays open because false is
                // passed.
                CommonToast.show(context.getResources().getString(R.string.common_submit_data_error));
                //检查更新
                VersionUtil.checkVersion(context,false);
                // Builds a JUMP referer. After a later successful login, startRefererActivity
                // would open HomeActivity with page TAB_ROOM, because it copies the whole bundle
                // as extras.
                Bundle refererLogin = new Bundle();
                refererLogin.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
                refererLogin.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
                refererLogin.putInt(ActivityUtil.BUNDLE_KEY_PAGE, HomeActivity.TAB_ROOM);
                gotoLoginActivity(context,refererLogin, false);
            }

            @Override
            public void onSuccess(String s) {
                Logger.i("------------------onSuccess");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The provider is installed only after a successful connect. The library calls it
                // to resolve ids it has no cached UserInfo for.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    @Override
                    public UserInfo getUserInfo(String userId) {
                        // 查询时去掉"-"后缀，返回的UserInfo仍使用原始id
                        String queryUserId = userId;
                        // For example, "123-4" is looked up as "123", while the returned UserInfo
                        // keeps the id "123-4" so it matches the library's request.
                        if (userId.contains("-")) {
                            queryUserId = userId.split("-")[0];
                        }
                        Log.i("LoginActivity", "getUserInfo userid=" + userId);
                        // Blocking call made on whatever thread the library uses for the provider.
                        // It expects a reply shaped like
                        // {"data":{"user":{"nick":..,"avatar":..}}}.
                        String userStr = UserService.getUserInfo(queryUserId);
                        String nick = null;
                        String headImageUrl = null;
                        Logger.i("------------------user:"+userStr);
                        UserInfo resultUser = null;
                        if (StringUtils.isNotBlank(userStr)) {
                            JSONObject userJson = JSON.parseObject(userStr).getJSONObject("data");
                            if (userJson != null) {
                                userJson=userJson.getJSONObject("user");
                                if (userJson!=null){
                                    nick = userJson.getString("nick");
                                    headImageUrl = userJson.getString("avatar");
                                    // A missing "avatar" gives a null portrait Uri.
                                    resultUser = new UserInfo(userId, nick, headImageUrl == null ? null : Uri.parse(headImageUrl));
                                }
                            }
                        }
                        // Null whenever the reply is blank or lacks data or data.user; the library
                        // then has no name or portrait for that id.
                        return resultUser;
                    }
                }, true);
                // 连接成功后执行目标页面
                startRefererActivity(context, referer);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode e) {
                Logger.i("------------------onError"+e.getValue());
                Logger.d("code = %d, msg: %s", e.ordinal(), e.getValue());
                // The range test below uses getValue, not the enum's ordinal, even though the logs
                // print both.
                int code = e.getValue();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Inclusive range on getValue: for example, a value of 404 or 2007 goes to login,
                // while 403 or 3000 falls through and still opens the target page with IM
                // disconnected.
                if (code >= 404 && code <= 2007) {
                    CommonToast.show(context.getResources().getString(R.string.common_submit_data_error));
                    Bundle refererMain = new Bundle();
                    refererMain.putInt(ActivityUtil.BUNDLE_KEY_TYPE, ActivityUtil.REFERER_TYPE_JUMP);
                    refererMain.putSerializable(ActivityUtil.BUNDLE_KEY_CLASS, HomeActivity.class);
                    refererMain.putInt(ActivityUtil.BUNDLE_KEY_PAGE, HomeActivity.TAB_ROOM);
                    gotoLoginActivity(context,refererMain, false);
                } else {
                    // 即使链接IM失败，仍然执行目标Activity
                    startRefererActivity(context, referer);
                }
            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    /**
     * Dispatches on referer type. MAIN opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP and the
     * referer copied as extras. CHAT opens a private conversation for the stored uid. JUMP opens
     * whatever Class is stored under BUNDLE_KEY_CLASS. The caller is finished in every case,
     * including unknown types.
     */
    public static void startRefererActivity(AppCompatActivity context, Bundle referer) {
        int rtype = referer.getInt(BUNDLE_KEY_TYPE);
        if (rtype == ActivityUtil.REFERER_TYPE_MAIN) {
            Intent i = new Intent(context, MainActivity.class);
            // putExtras runs after this line and copies the same "page" key from referer, so the
            // value passed on is the referer's own.
            i.putExtra(BUNDLE_KEY_PAGE, referer.getInt(BUNDLE_KEY_PAGE));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtras(referer);
            context.startActivity(i);
        } else if (rtype == ActivityUtil.REFERER_TYPE_CHAT) {
            // The uid is stored as a long and turned into a String for the IM target id. The
            // conversation opens only after the asynchronous blacklist check, while the caller is
            // finished at once.
            gotoPrivateConversation(context, Long.toString(referer.getLong(BUNDLE_KEY_UID)),referer.getString("nick"), (SquareItem) referer.getSerializable("data"));
        } else if (rtype == ActivityUtil.REFERER_TYPE_JUMP) {

            // BUNDLE_KEY_CLASS must hold a non-null Class; any other serialized value fails the
            // cast.
            Intent i = new Intent(context, (Class<?>) referer.getSerializable(BUNDLE_KEY_CLASS));
            i.putExtras(referer);
            context.startActivity(i);
            context.finish();
            referer.getBoolean("", false);
        }
        context.finish();
    }

    /**
     * The referer bundle travels to NewLoginActivity as extras. blFinsh decides whether the
     * calling activity is finished; the IM error paths pass false, and logout passes true.
     */
    public static void gotoLoginActivity(Activity context,@NonNull Bundle refererMain, boolean blFinsh) {
        Intent i = new Intent(context, NewLoginActivity.class);
        i.putExtras(refererMain);
        context.startActivity(i);
        if (blFinsh){
            context.finish();
        }
    }


    // 设置自定义的ExtendionModule，去除掉默认的图片模块
    private static void setCommonUserExtensionModule() {
        // When the manager reports a null list, nothing is unregistered or registered. Otherwise
        // only the first DefaultExtensionModule found is removed before a CustomExtensionModule is
        // added. Because CustomExtensionModule extends DefaultExtensionModule, a later call can
        // match a custom module registered earlier and replace it.
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
            }
            RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
        }
    }

    // 通过模板方法去掉图片UI入口
    public static class CustomExtensionModule extends DefaultExtensionModule {
        /**
         * 根据会话的类型，返回展示的扩展插件，其中去除图片插件。
         */
        @Override
        public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
            // Filters the parent's plugin list in place through its ListIterator, which avoids a
            // ConcurrentModificationException. This relies on the returned list being mutable. For
            // example, [ImagePlugin, X] becomes [X].
            List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
            ListIterator<IPluginModule> iterator = pluginModules.listIterator();
            while(iterator.hasNext()) {
                IPluginModule pluginModule = iterator.next();
                if (pluginModule instanceof ImagePlugin) {
                    iterator.remove();
                }
            }
            return pluginModules;
        }
    }

    public static void gotoPrivateConversation(final Context mContext, final String targetUserId,
                                               final String title , final SquareItem uinfo) {
        // Asks the server for the blacklist state first; the conversation is opened only inside
        // the success callback.
        UserService.checkBlacklist(targetUserId,new RestRequestCallbackWrapper(mContext){
            @Override
            public void succeedProcess(JSONObject jobj) {
                JSONObject userInfo = jobj.getJSONObject("data");
                // When data.check is true, chat is blocked and a toast is shown. A type of 1 picks
                // the message for being on the other user's blacklist; any other type picks the
                // message for the other user being on yours.
                if (userInfo != null && userInfo.getBoolean("check")) {
                    String msg = "";
                    if (userInfo.getInteger("type") == 1) {
                        msg = "您在對方的黑名單中，無法進行聊天等操作！";
                    } else {
                        msg = "對方在您的黑名單中，無法進行聊天等操作！";
                    }
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", targetUserId).appendQueryParameter("title", title).build();

                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    // The SquareItem travels as a Serializable extra under "uinfo" and may be
                    // null, as in the CHAT referer path.
                    in.putExtra("uinfo",uinfo);
                    mContext.startActivity(in);
                }
            }
        });
    }

    /**
     * compareAndSet lets only one room entry run at a time; a repeat call while the flag is true
     * does nothing. The flag is cleared here when reopening the room already joined, or later by
     * the sendEntryVoiceRoomNotify callbacks. For example, while in room "A", a call with "A"
     * reopens it without a server call, and a call with "B" notifies the server and leaves "A"
     * only on success. roomId and password must be non-null.
     */
    public static void gotoNewVoiceRoomActivity(Context context, String roomId, String password) {
        if (joinChannelInProgress.compareAndSet(false,true)) {
            if (VoiceRoomCore.INSTANCE.isJoinRoom()) {
                if (roomId.equals(VoiceRoomCore.INSTANCE.getCurrentRoomId())) {
                    Intent intent = new Intent(context, NewVoiceRoomActivity.class);
                    intent.putExtra("createIfNotExist", true);
                    intent.putExtra("roomId", roomId);
                    context.startActivity(intent);
                    // Cleared immediately because this branch starts the activity without any
                    // asynchronous step.
                    joinChannelInProgress.set(false);
                } else {
                    sendEntryVoiceRoomNotify(context,roomId,password);
                }
            } else {
                sendEntryVoiceRoomNotify(context,roomId,password);
            }
        }
    }

    private static void sendEntryVoiceRoomNotify(Context context, String roomId, String password) {
        // The indeterminate dialog is shown before the request and dismissed in both callbacks.
        ProgressDialog mProgressDlg = ProgressDialog.show(context, "", "進入房間中...", true);
        // The password is sent as the hex MD5 of its bytes in the platform default charset, never
        // as plain text; the current user's nick goes along with it.
        RoomService.sendEntryVoiceRoomNotify(UserInfoManager.getInstance().getCurrentUserNick(), roomId, DigestUtils.md5Hex(password.getBytes()), new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.e(e, "sendEntryVoiceRoomNotify error.");
                mProgressDlg.dismiss();
                // Clearing the flag on failure lets the user try entering the room again.
                joinChannelInProgress.set(false);
                CommonToast.show("進入房間失敗，請稍後再試");
            }

            @Override
            public void onSuccess(JSONObject json) {
                Logger.i("sendEntryVoiceRoomNotify success");
                Logger.json(json.toJSONString());
                mProgressDlg.dismiss();
                // The flag is cleared before the reply code is checked, so every reply, including
                // 401, ends this entry attempt.
                joinChannelInProgress.set(false);
                if (json.getIntValue("code") == 200) {
                    //离开当前所在房间
                    VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
                    String topic = json.getJSONObject("data").getString("noticeContent");
                    VoiceRoomCore.INSTANCE.setMyNoticeContent(topic);
                    Intent intent = new Intent(context, NewVoiceRoomActivity.class);
                    intent.putExtra("createIfNotExist", true);
                    intent.putExtra("roomId", roomId);
                    context.startActivity(intent);
                } else {
                    // Only 401 opens the password dialog; other non-200 codes just show the
                    // server's desc text.
                    if (json.getIntValue("code") == 401) {
                        CommonToast.show(json.getString("desc"));
                        showRoomPasswordInput(context, roomId);
                    } else {
                        CommonToast.show(json.getString("desc"));
                    }
                }
            }
        });
    }

    /**
     * Shows a prompt only when the context is an UmengBaseActivity, because the dialog needs its
     * support FragmentManager; for any other context, nothing happens.
     */
    private static void showRoomPasswordInput(Context context, String roomId) {
        if (context instanceof UmengBaseActivity) {
            UmengBaseActivity activity = (UmengBaseActivity) context;
            CommonInputDialog.show(activity, activity.getSupportFragmentManager(), "請輸入房間密碼", "在此輸入密碼", "取消", "確定", 2,
                    new CommonInputDialog.OnConfirmOrCancelListener() {
                        @Override 
                        public boolean onConfirm(@NotNull String input) {
                            // Returns false to reject empty input or input longer than 10
                            // characters, for example an 11-digit string. Valid input such as
                            // "1234" is resent directly through sendEntryVoiceRoomNotify,
                            // bypassing the compareAndSet guard, which the 401 reply has already
                            // cleared.
                            if (FP.empty(input)) {
                                CommonToast.show("密碼不能為空");
                                return false;
                            } else {
                                if (FP.length(input) > 10) {
                                    CommonToast.show("密碼最多10位");
                                    return false;
                                }
                            }
                            sendEntryVoiceRoomNotify(context, roomId, input);
                            return true;
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    /**
     * Order matters: the room is left while the session still exists, then auth and IM state are
     * cleared, then login opens and the caller finishes, and finally the stored homeActivity is
     * finished as well.
     */
    public static void logout(Activity context,@NonNull Bundle referer) {
        //离开当前房间
        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        clearAuthInfo();
        gotoLoginActivity(context, referer, true);
        if (homeActivity!=null){
            homeActivity.finish();
        }
    }

    /**
     * Clears the server-side auth, the IM session and the cached User and Vactor. It does not
     * leave the voice room; logout does that before calling here.
     */
    public static void clearAuthInfo() {

        //设置登出
        AuthService.logout();
        RongIM.getInstance().logout();
        // 置空用户数据
        UserInfoManager.getInstance().setUser(null);
        UserInfoManager.getInstance().setVactor(null);
    }

    /**
     * Hands the url to DownloadService as the "url" extra; the download runs in the service, not
     * in the calling activity.
     */
    public static void startDownload(Activity context, String url) {
        Intent service = new Intent(context, DownloadService.class);
        service.putExtra("url", url);
        context.startService(service);
    }

    /**
     * 跳转创建房间
     *
     * @param activity
     */
    public static void gotoCreateRoomPage(Context activity) {
        // Unlike most goto methods here, this one has no null guard, so the context must be
        // non-null.
        Intent intent = new Intent(activity, CreateVoiceRoomActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转房间音乐
     *
     * @param activity
     */
    public static void gotoRoomMusicPage(@Nullable Context activity) {
        // A null Context, for example from a detached fragment, is silently ignored. Most methods
        // below use the same guard.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VoiceRoomBgMusicSelectActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoUploadLocalMusicPage(@NotNull Context activity) {
        Intent intent = new Intent(activity, VoiceRoomUploadLocalMusicActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoSearchMusicActivity(@NotNull Context activity) {
        Intent intent = new Intent(activity, VoiceRoomMusicSearchActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoMyBalancePage(@Nullable Context activity,String webCallBack) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MyBalanceActivity.class);
        // webCallBack may be null; it is passed through unchanged under "WEB_CALL_BACK".
        intent.putExtra("WEB_CALL_BACK",webCallBack);
        activity.startActivity(intent);
    }

    /**
     * 跳转编辑房间信息
     *
     * @param activity
     */
    public static void gotoEditRoomInfoPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EditVoiceRoomInfoActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转房间在线用户列表
     *
     * @param activity
     */
    public static void gotoRoomOnlineUserListPage(@Nullable Context activity, boolean isBaoRen, int index) {
        if (activity == null) {
            return;
        }
        // isBaoRen and index are passed unchanged under "key_baoren" and "key_baoren_index" for
        // the list screen to read.
        Intent intent = new Intent(activity, VoiceRoomOnlineUserListActivity.class);
        intent.putExtra("key_baoren", isBaoRen);
        intent.putExtra("key_baoren_index", index);
        activity.startActivity(intent);
    }

    public static void gotoUserProfileActivity(@Nullable Context activity, long uid) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewProfileActivity.class);
        // The uid travels as a long under "uid_key", not under BUNDLE_KEY_UID.
        intent.putExtra("uid_key", uid);
        activity.startActivity(intent);
    }

    public static void gotoBindBankInfoActivity(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BindBankInfoActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoIDCertificationActivity(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NewIDCertificationActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Uses startActivityForResult, so the choice comes back to the given activity's
     * onActivityResult with requestCode. There is no null guard, so activity must be non-null.
     */
    public static void gotoChooseProvinceCity(@NotNull Activity activity, int type, String pName, int pid, int requestCode) {
        Intent intent = new Intent(activity, ChooseProvinceCityActivity.class);
        intent.putExtra("choose_type", type);
        intent.putExtra("choose_province_name", pName);
        intent.putExtra("choose_province_pid", pid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void gotoWithDrawActivity(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WithDrawActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoEditSecNumberActivity(@Nullable Context activity, boolean isEdit, String number) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, EditNumberActivity.class);
        // isEdit and number are passed to EditNumberActivity as-is, under "key_for_is_edit" and
        // "key_for_number".
        intent.putExtra("key_for_is_edit", isEdit);
        intent.putExtra("key_for_number", number);
        activity.startActivity(intent);
    }

    public static void gotoExchangeActivity(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CharmValueExchangeActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoWithDrawHistoryActivity(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, WithDrawHistoryActivity.class);
        activity.startActivity(intent);
    }

    public static void kickoffRoomGotoHomeActivity(@Nullable Context activity){
        if(activity==null){
            return;
        }
        // Opens HomeActivity with page 1 under the same "page" key as BUNDLE_KEY_PAGE, plus a
        // kickOffRoom flag. No intent flags are set, so a new HomeActivity instance may be
        // stacked.
        Intent intent=new Intent(activity, HomeActivity.class);
        intent.putExtra("page",1);
        intent.putExtra("kickOffRoom",true);
        activity.startActivity(intent);
    }

    public static void gotoYMPwdFindActivity(@Nullable Context activity) {
        if(activity==null){
            return;
        }
        Intent intent= new Intent(activity,YMPwdFindActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these young-mode screens start from a non-Activity Context,
        // such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    public static void gotoYoungModePopActivity(@Nullable Context activity,boolean showYoungMode){
        if(activity==null){
            return;
        }
        Intent intent= new Intent(activity, YoungModePopActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The boolean is forwarded under "isYoungMode" and tells the pop-up screen which mode
        // state to present.
        intent.putExtra("isYoungMode",showYoungMode);
        activity.startActivity(intent);
    }

    public static void gotoYMPwdProcessActivity(@Nullable Context activity, YoungPwdMode youngPwdMode, String code){
        if(activity==null){
            return;
        }
        Intent intent= new Intent(activity, YMPwdProcessActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The mode goes under "pwdMode" and the code string under "code"; YMPwdProcessActivity
        // reads both keys.
        intent.putExtra("pwdMode",youngPwdMode);
        intent.putExtra("code",code);
        activity.startActivity(intent);
    }

    public static void gotoStartPkPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VoiceRoomStartPkActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoPkHistoryPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, VoiceRoomPkHistoryActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoRoomManagerSettingPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RoomManagerSettingActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoRegisterPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoRoomManagerListPage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, RoomManagerListActivity.class);
        activity.startActivity(intent);
    }

    public static void gotoBindLoginPhonePage(@Nullable Context activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, BindLoginPhoneActivity.class);
        activity.startActivity(intent);
    }
    public static void gotoWebViewActivity(@Nullable Context activity, String url) {
        if (activity == null) {
            return;
        }
        Intent intent= new Intent(activity, WebViewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows a non-Activity Context here too. The url is forwarded as
        // given.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url",url);
        activity.startActivity(intent);
    }

    public static void gotoAddRoomManagerOnSeat(@Nullable Context activity){
        if (activity == null) {
            return;
        }
        // Same null-guarded launch pattern; no extras are sent.
        Intent intent = new Intent(activity, AddRoomManagerOnSeatActivity.class);
        activity.startActivity(intent);
    }
}
