/*
 * Sets up each of the app's processes when it starts, choosing the work by the current process
 * name. The main process sets up the device id, logging, the HTTP client and cache, Umeng push,
 * RongIM with its custom message types and listeners, Agora, Bugly, a notification channel and a
 * headset receiver. The ":channel" process only sets up Umeng push, and the "io.rong.push" process
 * only initialises RongIM. Activity lifecycle callbacks record the last created, started and
 * resumed activities and a weak list of live activities. The RongIM listeners use these records to
 * force a logout or show a reward dialog, and they turn incoming messages into EventBus events.
 */
package com.almefen.pipiyuewan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.hlin.sensitive.SimpleKWSeekerProcessor;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogcatLogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.almefen.pipiyuewan.activity.HomeActivity;
import com.almefen.pipiyuewan.activity.NewLoginActivity;
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.core.room.event.AcceptEvent;
import com.almefen.pipiyuewan.core.room.event.ApplayEvent;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.event.UserLockedToExitEvent;
import com.almefen.pipiyuewan.message.AppUserLoginRewardGoldMessage;
import com.almefen.pipiyuewan.message.ApplayFriendMessage;
import com.almefen.pipiyuewan.message.EvaluateRemindMessage;
import com.almefen.pipiyuewan.message.EvaluateRemindMessageItemProvider;
import com.almefen.pipiyuewan.message.OrderStatusTipsMessage;
import com.almefen.pipiyuewan.message.OrderTipsMessage;
import com.almefen.pipiyuewan.message.OrderTipsMessageItemProvider;
import com.almefen.pipiyuewan.message.PayRemindMessage;
import com.almefen.pipiyuewan.message.PayRemindMessageItemProvider;
import com.almefen.pipiyuewan.message.RoomAllChannelGiftMessage;
import com.almefen.pipiyuewan.message.RoomBannerNoticeMessage;
import com.almefen.pipiyuewan.message.RoomDiceMessage;
import com.almefen.pipiyuewan.message.RoomDiceMessageItemProvider;
import com.almefen.pipiyuewan.message.RoomGiftMessage;
import com.almefen.pipiyuewan.message.RoomGiftMessageItemProvider;
import com.almefen.pipiyuewan.message.RoomGiftStreamLightMessage;
import com.almefen.pipiyuewan.message.RoomTextMessage;
import com.almefen.pipiyuewan.message.RoomTextMessageItemProvider;
import com.almefen.pipiyuewan.message.RoomTipDialogMessage;
import com.almefen.pipiyuewan.message.RoomWebActionMessage;
import com.almefen.pipiyuewan.message.TakeOrderInfoMessage;
import com.almefen.pipiyuewan.message.UserLevelEnumDtoMessage;
import com.almefen.pipiyuewan.message.UserLockedToExitMessage;
import com.almefen.pipiyuewan.message.VactorCardMessage;
import com.almefen.pipiyuewan.message.VactorCardMessageItemProvider;
import com.almefen.pipiyuewan.message.VoiceRoomEntryMessage;
import com.almefen.pipiyuewan.message.VoiceRoomEntryMessageItemProvider;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.CommonPref;
import com.almefen.pipiyuewan.util.CommonToast;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.OkHttpClientUtil;
import com.almefen.pipiyuewan.voiceroom.event.RoomActionEvent;
import com.almefen.pipiyuewan.widgt.AppLoginRewardDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.push.RongPushClient;
import io.rong.push.pushconfig.PushConfig;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.greenrobot.eventbus.EventBus;

/**
 * Application subclass whose single instance, published through getInstance(), holds state shared
 * across the app: device id, channel name, the tracked activities, and helpers for manifest
 * metadata and statistics.
 */
public class VactorApplication extends Application {
    private final static String TAG = "VactorApplication";
    /**
     * Assigned at the start of onCreate, so getInstance() returns null for any code that runs
     * before the application has been created.
     */
    private static VactorApplication instance;

    /**
     * Filled only by initDeviceId, which runs only in the main process, so getDeviceId_2() returns
     * null in the other processes.
     */
    private String deviceId;
    /**
     * Set on create, start and resume and reset to null on pause, so it is null in the gap between
     * one activity pausing and the next one starting.
     */
    private Context topActivity;
    /**
     * Set only in onActivityResumed and never cleared, so it can still point at an activity that
     * has since paused or been destroyed.
     */
    private Activity topResumeActivity;

    /**
     * Weak references let finished activities be garbage-collected even if removeActivity never
     * matched them; entries are added on create and removed on destroy.
     */
    private List<WeakReference<Activity>> mActList = new LinkedList<>();//Activity管理
    /**
     * Read from manifest metadata in the main process only; it stays null elsewhere.
     */
    private String appChannelName;

    /**
     * Scans the running processes for the one whose pid equals this process's pid and returns its
     * name, or null when none matches. onCreate compares the result against the package name and
     * its suffixes to decide which setup to run.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * MultiDex.install has to run here, before onCreate, so that classes held in secondary dex
     * files can be loaded by the time the rest of startup touches them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Runs once in every process the app starts. Only one of the three process-name branches
     * applies, and a process whose name matches none of them gets only the instance and the
     * reflection step.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so any code reached from the initialisers below can already call
        // getInstance().
        instance = this;
        // Runs in every process before any branch. Each reflective step in closeAndroidPDialog
        // catches its own exceptions, so a failure there never stops startup.
        closeAndroidPDialog();
        // With package name "a.b", the ":channel" process is named "a.b:channel", and this branch
        // calls initUmengPush(false), which skips the tag and vendor-push registration.
        if ((getApplicationInfo().packageName + ":channel").equals(getCurProcessName(getApplicationContext()))) {
            // umeng
            initUmengPush(false);
        }
        // Main-process branch. Everything below runs only here, so getters that depend on these
        // fields return defaults in the other processes.
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext()))) {

            // getMetaValue returns an empty string rather than null when the key is missing, so
            // appChannelName is "" in that case.
            appChannelName = getMetaValue("APP_CHANNEL_NAME");
            Logger.i("appChannelName = %s", appChannelName);

            // obtain device id
            initDeviceId();

            // log beautify
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(2)
                    .methodOffset(0)
                    .logStrategy(new LogcatLogStrategy())
                    .tag("VactorCustomLog")
                    .build();
            // The pretty format adds thread info and two stack frames to each entry under the tag
            // "VactorCustomLog".
            Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));

            //init Activity Listener
            initActivityListener();

            //init OkHttpClient
            OkHttpClientUtil.init();

            // request http cache
            File httpCacheDir = new File(getCacheDir(), "request_http");
            // If the cache cannot be installed, the IOException is only printed and startup
            // continues without an HTTP response cache.
            try {
                // 128 * 1024 * 1024 = 134,217,728 bytes (128 MiB) is the cache's maximum size on
                // disk, kept in the "request_http" folder under the app cache directory.
                HttpResponseCache.install(httpCacheDir, 128 * 1024 * 1024);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // query room tab info
            VoiceRoomCore.INSTANCE.queryRoomTabInfo();

            // umeng
            initUmengPush(true);

            //rong cloud
            PushConfig config = new PushConfig.Builder()
                    .enableHWPush(true)
                    .enableMiPush(getMetaValue("MI_PUSH_APPKEY"), getMetaValue("MI_PUSH_SECRET"))
                    .build();
            // Enables Huawei push and Xiaomi push with credentials from manifest metadata. A
            // missing key yields an empty string from getMetaValue instead of an exception.
            RongPushClient.setPushConfig(config);

            //init
            RongIM.init(this, Env.INSTANCE.getRongAppKey());

            //register message
            RongIM.registerMessageType(OrderStatusTipsMessage.class);
            // Each custom content class is registered so RongIM can build it from received
            // messages. The item providers further down supply the chat views for some of these
            // types.
            RongIM.registerMessageType(OrderTipsMessage.class);
            RongIM.registerMessageType(TakeOrderInfoMessage.class);
            RongIM.registerMessageType(VactorCardMessage.class);
            RongIM.registerMessageType(PayRemindMessage.class);
            RongIM.registerMessageType(EvaluateRemindMessage.class);

            RongIM.registerMessageType(RoomTextMessage.class);
            RongIM.registerMessageType(VoiceRoomEntryMessage.class);
            RongIM.registerMessageType(RoomGiftMessage.class);
            RongIM.registerMessageType(RoomBannerNoticeMessage.class);
            RongIM.registerMessageType(RoomDiceMessage.class);
            RongIM.registerMessageType(RoomAllChannelGiftMessage.class);
            RongIM.registerMessageType(ApplayFriendMessage.class);
            RongIM.registerMessageType(RoomGiftStreamLightMessage.class);
            RongIM.registerMessageType(UserLevelEnumDtoMessage.class);
            RongIM.registerMessageType(UserLockedToExitMessage.class);
            RongIM.registerMessageType(AppUserLoginRewardGoldMessage.class);

            RongIM.registerMessageType(RoomWebActionMessage.class);
            RongIM.registerMessageType(RoomTipDialogMessage.class);

            //register message provider
            RongIM.registerMessageTemplate(new OrderTipsMessageItemProvider());
            RongIM.registerMessageTemplate(new VactorCardMessageItemProvider());
            RongIM.registerMessageTemplate(new PayRemindMessageItemProvider());
            RongIM.registerMessageTemplate(new EvaluateRemindMessageItemProvider());

            RongIM.registerMessageTemplate(new RoomTextMessageItemProvider());
            RongIM.registerMessageTemplate(new VoiceRoomEntryMessageItemProvider());
            RongIM.registerMessageTemplate(new RoomGiftMessageItemProvider());
            RongIM.registerMessageTemplate(new RoomDiceMessageItemProvider());



            // Reacts only to KICKED_OFFLINE_BY_OTHER_CLIENT; every other connection status is
            // ignored here.
            RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
                @Override
                public void onChanged(ConnectionStatus connectionStatus) {
                    if (connectionStatus
                            == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                        // Auth info is cleared before the login screen starts, so the new screen
                        // does not see the old session.
                        ActivityUtil.clearAuthInfo();
                        Intent it = new Intent(VactorApplication.this, NewLoginActivity.class);
                        // NEW_TASK is needed because an Application context starts the activity.
                        // CLEAR_TASK together with CLEAR_TOP removes the existing back stack, so
                        // the user cannot go back into logged-in screens.
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // The extras mark the launch as a forced logout and name HomeActivity with
                        // its room tab as the jump target after login.
                        it.putExtra("offline", true);
                        it.putExtra("type", ActivityUtil.REFERER_TYPE_JUMP);
                        it.putExtra("class", HomeActivity.class);
                        it.putExtra("page", HomeActivity.TAB_ROOM);
                        startActivity(it);
                    }
                }
            });

            //receive message.
            RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
                // Every message is first posted as Event.ReceiveRongImMsg. At most one of the
                // if/else branches below then acts on it, picked by content type or friend-request
                // result.
                @Override
                public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {

                    Logger.d("on rong msg received, left=%d, hasPackage=%s, offline=%s", left, hasPackage, offline);
                    EventBus.getDefault().post(new Event.ReceiveRongImMsg(message, left, offline));

                    // The return value depends only on the conversation type, not on which branch
                    // handled the content.
                    boolean shouldIntercept = false;
                    boolean isApplay = isApplay(message);
                    boolean isAccept = isAccept(message);
                    // A friend-request message whose result is 0 posts both ApplayEvent and
                    // AcceptEvent. A result of 1 posts only AcceptEvent, and any other result
                    // posts neither.
                    if (isApplay) {
                        EventBus.getDefault().post(new ApplayEvent(0));
                        EventBus.getDefault().post(new AcceptEvent(0));
                    } else if (isAccept) {
                        EventBus.getDefault().post(new AcceptEvent(0));
                    } else if (message.getContent() instanceof UserLevelEnumDtoMessage) {
                        Logger.i("received UserLevelEnumDtoMessage");
                        // A user-level message only triggers a reload of the user info; the
                        // message content itself is not read.
                        UserInfoManager.getInstance().initInfo();
                    } else if (message.getContent() instanceof UserLockedToExitMessage) {
                        Logger.i("received UserLockedToExitMessage");
                        // The lock event is always posted, but the logout and the toast below
                        // happen only if some activity has been resumed since launch.
                        EventBus.getDefault().post(new UserLockedToExitEvent());
                        if (topResumeActivity != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", ActivityUtil.REFERER_TYPE_JUMP);
                            bundle.putSerializable("class", HomeActivity.class);
                            bundle.putInt("page", HomeActivity.TAB_ROOM);
                            CommonToast.show("你的賬號已被封禁！");
                            // The bundle passes the same jump target as the kicked-offline path:
                            // HomeActivity, room tab.
                            ActivityUtil.logout(topResumeActivity, bundle);
                        }
                    } else if (message.getContent() instanceof AppUserLoginRewardGoldMessage) {
                        Logger.i("received userLoginRewardGoldMessage");
                        AppUserLoginRewardGoldMessage userLoginRewardGoldMessage = (AppUserLoginRewardGoldMessage) message.getContent();
                        // Day count and coin amount are read now; the dialog itself appears 1500
                        // ms later, as showUserLoginRewardDialog describes.
                        showUserLoginRewardDialog(userLoginRewardGoldMessage.getDayCount(), userLoginRewardGoldMessage.getFreeCoin());
                    } else if (message.getContent() instanceof RoomWebActionMessage) {
                        Logger.i("received RoomWebActionMessage");
                        RoomWebActionMessage roomWebActionMessage = (RoomWebActionMessage) message.getContent();
                        // Web-action and tip-dialog messages both end up as RoomActionEvent,
                        // carrying the web action or the dialog action string respectively.
                        String webAction = roomWebActionMessage.getWebAction();
                        EventBus.getDefault().post(new RoomActionEvent(webAction));
                    } else if (message.getContent() instanceof RoomTipDialogMessage) {
                        Logger.i("received RoomTipDialogMessage");
                        RoomTipDialogMessage tipDialogMessage = (RoomTipDialogMessage) message.getContent();
                        String webAction = tipDialogMessage.getDialogAction();
                        EventBus.getDefault().post(new RoomActionEvent(webAction));
                    }
                    // Returns true only for CHATROOM conversations; private and other conversation
                    // types return false.
                    if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                        shouldIntercept = true;
                    }
                    return shouldIntercept;
                }
            });

            // Every callback except onMessageLinkClick returns false and so leaves the click to
            // RongIM's default handling.
            RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
                @Override
                public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                    return false;
                }

                @Override
                public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String s) {
                    return false;
                }

                @Override
                public boolean onMessageClick(Context context, View view, Message message) {
                    return false;
                }

                @Override
                public boolean onMessageLinkClick(Context context, String s, Message message) {
                    // Returning true reports link clicks as handled here, and this method performs
                    // no action of its own.
                    return true;
                }

                @Override
                public boolean onMessageLongClick(Context context, View view, Message message) {
                    return false;
                }
            });

            //agora
            AgoraChannelCore.INSTANCE.initAgora(getBaseContext(), Env.INSTANCE.getAgoraKey());

            // init Bugly
            CrashReport.initCrashReport(getBaseContext(), "YOUR_BUGLY_APP_ID", false);

            // Notification channels exist only from Android 8.0 (API 26), which the @RequiresApi
            // on createMainNotificationChannel also requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createMainNotificationChannel(getApplicationContext());
            }

            SimpleKWSeekerProcessor.newInstance().initialize(getBaseContext());

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            // The receiver is registered on the application itself and never unregistered, so it
            // listens for wired plug and Bluetooth headset connection changes for the whole life
            // of the main process.
            registerReceiver(new HeadsetPlugReceiver(), intentFilter);
        }
        //融云 push进程
        else if ("io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
            // The RongIM push process is initialised with the single-argument init, without the
            // app key or the message registrations that the main process performs.
            RongIM.init(this);
        }
    }

    /**
     * Returns the same id across launches: the saved preference wins, then ANDROID_ID, then a
     * random UUID. Whichever was chosen is saved once the preference was empty. Example: first
     * launch with an empty ANDROID_ID stores a new UUID, and every later launch reads that UUID
     * back.
     */
    @SuppressLint("HardwareIds")
    private void initDeviceId() {
        String ANDROID_ID = "android_id";
        CommonPref pref = CommonPref.instance(getBaseContext());
        String tmpDeviceId = pref.getString("key_app_device_id", "");
        if (FP.empty(tmpDeviceId)) {
            // ANDROID_ID can be empty, which is why a random UUID serves as the last fallback
            // below.
            tmpDeviceId = Settings.Secure.getString(getContentResolver(), ANDROID_ID);
            if (FP.empty(tmpDeviceId)) {
                tmpDeviceId = UUID.randomUUID().toString();
            }
            // Written only when the preference was empty, so a saved id is never replaced
            // afterwards.
            pref.putString("key_app_device_id", tmpDeviceId);
        }
        deviceId = tmpDeviceId;
    }

    /**
     * Returns null until initDeviceId has run, and therefore always null outside the main process.
     */
    public String getDeviceId_2() {
        return deviceId;
    }

    /**
     * Shows the login reward dialog 1500 ms later on the main thread, on whatever activity was
     * last resumed at that moment. If that activity is not a FragmentActivity, or none was resumed
     * yet, nothing is shown and the reward is not shown later.
     */
    private void showUserLoginRewardDialog(int dayCount, int freeCoin) {
        // The delay runs through AppExecutors' main-thread executor, so the check below sees
        // topResumeActivity as it stands 1500 ms after the message arrived.
        AppExecutors.getDefault().mainThreadIO().executeDelay(new Runnable() {
            @Override
            public void run() {
                if (topResumeActivity instanceof FragmentActivity) {
                    android.support.v4.app.FragmentManager supportFragmentManager = ((FragmentActivity) topResumeActivity).getSupportFragmentManager();
                    AppLoginRewardDialog.show(topResumeActivity, supportFragmentManager, dayCount, freeCoin);
                }
            }
        }, 1500);
    }

    /**
     * True only for an ApplayFriendMessage whose result is 0; every other content type or result
     * gives false.
     */
    private boolean isApplay(Message message) {
        if (message.getContent() instanceof ApplayFriendMessage) {
            ApplayFriendMessage applayFriendMessage = (ApplayFriendMessage) message.getContent();
            if (applayFriendMessage.getResult() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True only for an ApplayFriendMessage whose result is 1, so isApplay and isAccept can never
     * both be true for one message.
     */
    private boolean isAccept(Message message) {
        if (message.getContent() instanceof ApplayFriendMessage) {
            ApplayFriendMessage applayFriendMessage = (ApplayFriendMessage) message.getContent();
            if (applayFriendMessage.getResult() == 1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True for every ApplayFriendMessage, whatever its result, and false for all other content.
     */
    private boolean canIntercept(Message message) {
        if (message.getContent() instanceof ApplayFriendMessage) {
            return true;
        }
        return false;
    }


    /**
     * Keeps the activity fields and mActList current for the dialog, logout and finishAllActivity
     * code above. Stop and save-state events change nothing.
     */
    private void initActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Each created activity is also added to mActList, which pairs with the removal in
                // onActivityDestroyed.
                topActivity = activity;
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                topActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = activity;
                // Only resume updates topResumeActivity, so it always names the most recently
                // resumed activity.
                topResumeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only topActivity is cleared on pause; topResumeActivity keeps the paused
                // activity.
                topActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal relies on the same activity instance being passed here as was passed to
                // onActivityCreated.
                removeActivity(activity);
            }
        });
    }

    /**
     * isMain is true in the main process and false in the ":channel" process. Both configure Umeng
     * and register the push agent, but only the main process runs the one-time "pear" tag step and
     * registers Xiaomi and Huawei push.
     */
    private void initUmengPush(final boolean isMain) {
        final String appKey = getMetaValue("UMENG_APPKEY");
        String channel = getMetaValue("UMENG_CHANNEL");
        String messageSecret = getMetaValue("UMENG_MESSAGE_SECRET");
        // Key, channel and secret come from manifest metadata; any missing value is passed on as
        // an empty string.
        UMConfigure.init(this, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, messageSecret);

        final PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The one-time tag step runs only when registration succeeds in the main process;
                // registration failure is ignored.
                if (isMain) {
                    final SharedPreferences preferences = getSharedPreferences();
                    // The "pearTag" flag in "vactorSettings" records that the device carries the
                    // tag. Once it is true, later launches skip the tag query entirely.
                    if (!preferences.getBoolean("pearTag", false)) {
                        mPushAgent.getTagManager().getTags(new TagManager.TagListCallBack() {
                            @Override
                            public void onMessage(boolean success, List<String> tagList) {
                                // If the tag query fails, the flag stays false, so the whole check
                                // repeats on the next successful registration.
                                if (success) {
                                    boolean isSuccess = false;
                                    Iterator<String> iterator = tagList.iterator();
                                    while (iterator.hasNext()) {
                                        String tag = iterator.next();
                                        // When the tag is already on the server, only the local
                                        // flag is set and nothing is added.
                                        if (tag.equals("pear")) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putBoolean("pearTag", true);
                                            editor.commit();
                                            isSuccess = true;
                                            break;
                                        }
                                    }
                                    // The tag is added only when the query succeeded and did not
                                    // contain it. The flag is set only if the add succeeds, so a
                                    // failed add is retried on a later launch.
                                    if (!isSuccess) {
                                        PushAgent.getInstance(VactorApplication.this).getTagManager().addTags(new TagManager.TCallBack() {
                                            @Override
                                            public void onMessage(boolean b, ITagManager.Result result) {
                                                // commit() writes the flag synchronously on this
                                                // callback's thread, rather than in the background
                                                // as apply() would.
                                                if (b) {
                                                    SharedPreferences.Editor editor = preferences.edit();
                                                    editor.putBoolean("pearTag", true);
                                                    editor.commit();
                                                }
                                            }
                                        }, "pear");
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        // Vendor push registration happens only in the main process, after the Umeng agent
        // registration has been started.
        if (isMain) {
            String MiPushApId = "YOUR_MI_PUSH_APP_ID";
            String MiPushKey = "YOUR_MI_PUSH_APP_KEY";
            MiPushRegistar.register(this, MiPushApId, MiPushKey);
            HuaWeiRegister.register(this);
        }
    }

    /**
     * Can return null, as described for the topActivity field; callers must handle that case.
     */
    public Context getTopActivity() {
        return topActivity;
    }

    /**
     * Null before onCreate has run in the current process.
     */
    public static VactorApplication getInstance() {
        return instance;
    }

    /**
     * Every call opens the same "vactorSettings" file in private mode; the Umeng tag flag lives
     * here.
     */
    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("vactorSettings", MODE_PRIVATE);
    }

    /**
     * Reads one entry from the application's manifest metadata and returns it as a string. Any
     * failure, including missing metadata or a missing key (which makes get() return null), is
     * logged and gives "".
     */
    public String getMetaValue(String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // toString() turns non-string metadata, such as a number, into its text form.
            value = appInfo.metaData.get(key).toString();
        } catch (Exception e) {
            Log.e(TAG, "getMetaValue error.", e);
        }
        // Only the key is logged, never the value that was read.
        Log.i(TAG, "getMetaValue key=" + key);
        return value;
    }

    /**
     * Returns the manifest versionName, or "" when the package lookup throws.
     */
    public String getVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Joins brand and model with one space, e.g. BRAND "brand" and MODEL "m1" give "brand m1".
     */
    public String getMobileModel() {
        return String.format("%s %s", Build.BRAND, Build.MODEL);
    }

    /**
     * Builds a fresh three-entry map on each call. With channel "store" and model "brand m1", it
     * holds channel="store", mobile="brand m1" and channel_mobile="store brand m1".
     */
    public Map<String, String> createBaseStatMap() {
        Map<String, String> map = new HashMap<>();

        String mobileModel = getMobileModel();
        String appChannel = getMetaValue("UMENG_CHANNEL");
        map.put("channel", appChannel);
        map.put("mobile", mobileModel);

        // A missing channel gives "" from getMetaValue, so this entry then starts with a space,
        // e.g. " brand m1".
        map.put("channel_mobile", appChannel + " " + mobileModel);
        return map;
    }

    public String getAppChannelName() {
        return appChannelName;
    }

    /**
     * Two independent reflection steps, each in its own try, so an exception in the first does not
     * skip the second. Exceptions are only printed.
     */
    @SuppressLint("PrivateApi")
    private void closeAndroidPDialog() {
        Class aClass = null;
        try {
            // Loads the platform's PackageParser$Package class and makes its String constructor
            // accessible; no instance is created.
            aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Marks the hidden-API warning as already shown on the current ActivityThread, using its
        // private static accessor and its private flag field.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            final Method method = cls.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            Object activityThread = method.invoke(null);
            final Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Changes only this process's ActivityThread, which is why the method runs at the
            // start of onCreate in every process.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android vibration patterns alternate off and on durations in milliseconds: wait 0, vibrate
     * 200, wait 0, vibrate 200, which in effect gives about 400 ms of vibration.
     */
    private static final long[] PATTERN = new long[]{0, 200, 0, 200};

    /**
     * Creates the high-importance channel with id "app_notification_channel_main". Android keeps
     * the light and vibration settings of a channel that already exists, so changes here only take
     * effect where the channel has not been created yet.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createMainNotificationChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(
                "app_notification_channel_main", "新消息通知", NotificationManager.IMPORTANCE_HIGH);
        channel.enableLights(true);
        channel.setLightColor(Color.GREEN);
        channel.setShowBadge(true);
        // VISIBILITY_PRIVATE shows that a notification exists on the lock screen while hiding its
        // content.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setDescription("重要的新消息通知");
        channel.enableVibration(true);
        channel.setVibrationPattern(PATTERN);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the notification service is unavailable, the channel is simply not created and
        // startup continues.
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    //添加Activity到容器中
    private void addActivity(Activity activity) {
        if (activity != null) {
            mActList.add(new WeakReference<Activity>(activity));
        }
    }

    //结束容器中所有Activity
    public void finishAllActivity() {
        // Calls finish() on each activity that is still referenced. Entries are not removed here;
        // each one leaves the list later through onActivityDestroyed.
        for (WeakReference<Activity> activity : mActList) {
            if (activity.get() != null) {
                Activity act = activity.get();
                act.finish();
                Log.i(TAG, "finishAllActivity activity:" + act + " finish");
            }
        }
    }

    //从容器中移除Activity
    private void removeActivity(Activity activity) {
        // Removes at most one entry, the first whose referent is this activity. Entries whose
        // reference has been cleared stay in the list.
        if (activity != null) {
            Iterator<WeakReference<Activity>> iterator = mActList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == activity) {
                    iterator.remove();
                    return;
                }
            }
        }
    }
}
