/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit): the IM kit front of RongIMClient. It keeps
 * the item providers that draw message contents, the user-info provider with its cache, the send
 * listener that may change or stop an outgoing message, and the click listener of conversation
 * screens. init() starts from a fresh client, as a new process would.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RongIM {

    public enum SentMessageErrorCode { NOT_CONNECTED, NOT_IN_CHATROOM, UNKNOWN }

    public interface UserInfoProvider {
        /** Called off the main thread; may block. Null when the user is unknown. */
        UserInfo getUserInfo(String userId);
    }

    public interface OnSendMessageListener {
        /** The message to send, possibly changed; null stops the send. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /** Each method returns true when the app has handled the click itself. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM INSTANCE = new RongIM();

    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> providers = new HashMap<>();
    private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
    private final Set<String> userInfoLoading = new HashSet<>();
    private final ExecutorService userInfoExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rong-user-info");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UserInfoProvider userInfoProvider;
    private OnSendMessageListener sendMessageListener;
    private ConversationClickListener conversationClickListener;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Both context and appKey are ignored in this stub, whereas the SDK's init needs the app key
     * to set up the client for that app.
     */
    public static void init(Context context, String appKey) {
        RongIMClient.getInstance().reset();
        synchronized (INSTANCE) {
            INSTANCE.providers.clear();
            INSTANCE.userInfoCache.clear();
            INSTANCE.userInfoProvider = null;
            INSTANCE.sendMessageListener = null;
            INSTANCE.conversationClickListener = null;
        }
        RongExtensionManager.getInstance().reset();
    }

    /** The push process: no app key of its own. */
    public static void init(Context context) {
        init(context, null);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.getInstance().registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        synchronized (INSTANCE) {
            INSTANCE.providers.put(tag.messageContent(), provider);
        }
    }

    /** The provider registered for a content class, or null. */
    public synchronized IContainerItemProvider.MessageProvider<?> getMessageProvider(Class<?> contentType) {
        return providers.get(contentType);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.getInstance().setConnectionStatusListener(listener);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.getInstance().setOnReceiveMessageListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        INSTANCE.conversationClickListener = listener;
    }

    public ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.getInstance().connect(token, callback);
    }

    /** Answers are cached in memory for the process; there is no disk cache for isCacheUserInfo to switch. */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (INSTANCE) {
            INSTANCE.userInfoProvider = provider;
            INSTANCE.userInfoCache.clear();
        }
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        userInfoCache.put(userInfo.getUserId(), userInfo);
        RongIMClient.getInstance().notifyStoreChanged();
    }

    /**
     * The cached user info, or null; a miss asks the provider on a worker thread and, once it
     * answers, caches the result (when caching is on) and tells the conversation screens to reload.
     */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) {
            return null;
        }
        UserInfo cached = userInfoCache.get(userId);
        if (cached != null) {
            return cached;
        }
        UserInfoProvider provider;
        synchronized (this) {
            provider = userInfoProvider;
            if (provider == null || !userInfoLoading.add(userId)) {
                return null;
            }
        }
        userInfoExecutor.execute(() -> {
            UserInfo info = null;
            try {
                info = provider.getUserInfo(userId);
            } catch (RuntimeException e) {
                io.rong.common.RLog.e("RongIM", "user info provider failed: " + e);
            }
            UserInfo result = info;
            mainHandler.post(() -> {
                synchronized (this) {
                    userInfoLoading.remove(userId);
                }
                if (result != null) {
                    userInfoCache.put(userId, result);
                    RongIMClient.getInstance().notifyStoreChanged();
                }
            });
        });
        return null;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /** Passes the message through the send listener (which may stop it), then sends it. */
    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        OnSendMessageListener listener = sendMessageListener;
        Message toSend = listener == null ? message : listener.onSend(message);
        if (toSend == null) {
            return;
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) {
                    callback.onAttached(m);
                }
            }

            @Override
            public void onSuccess(Message m) {
                if (listener != null) {
                    listener.onSent(m, null);
                }
                if (callback != null) {
                    callback.onSuccess(m);
                }
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (listener != null) {
                    listener.onSent(m, errorCode == RongIMClient.ErrorCode.NOT_CONNECTED ? SentMessageErrorCode.NOT_CONNECTED
                            : errorCode == RongIMClient.ErrorCode.NOT_IN_CHATROOM ? SentMessageErrorCode.NOT_IN_CHATROOM
                            : SentMessageErrorCode.UNKNOWN);
                }
                if (callback != null) {
                    callback.onError(m, errorCode);
                }
            }
        });
    }

    public void joinChatRoom(String roomId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, callback);
    }

    public void quitChatRoom(String roomId, RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    /** Opens the private conversation screen (rong://package/conversation/private?targetId&title). */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
