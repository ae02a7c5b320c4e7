/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib): the IM client, living in this one process
 * with an in-memory store instead of an IM server.
 *
 * - connect: any non-blank token is accepted; the user id is the token's text before its first
 *   ':' (the whole token when there is none). A blank token is refused (onTokenIncorrect).
 * - Chat rooms are joined and quit by id; joining needs a connection.
 * - sendMessage: the content goes over the "wire" as encode() bytes and is rebuilt through the type
 *   registered under its @MessageTag name; the rebuilt copy is what the store keeps (ISPERSISTED
 *   types). The sender's own receive listener does not get its own message back (as with a server);
 *   a chat-room send needs the room joined.
 * - simulateIncomingMessage / simulateConnectionStatus are the hooks standing in for other users
 *   and for the server: a message "from another user" reaches the receive listener the same way,
 *   and a status change (e.g. kicked offline) reaches the connection status listener.
 * Callbacks and listeners run on the main thread, posted as a network answer would be.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    public enum ErrorCode {
        NOT_CONNECTED(1, "not connected"),
        NOT_IN_CHATROOM(2, "not in the chat room"),
        PARAMETER_ERROR(3, "parameter error"),
        UNKNOWN_MESSAGE_TYPE(4, "message type not registered");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public enum ConnectionErrorCode {
        TOKEN_INCORRECT(1);

        private final int value;

        ConnectionErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR }

    public interface ConnectionStatusListener {
        enum ConnectionStatus { CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /** Returns true when the app has handled the message itself. */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus databaseOpenStatus);

        /** The token names no user; onError follows with TOKEN_INCORRECT. */
        public void onTokenIncorrect() {
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Class<? extends MessageContent>> messageTypes = new LinkedHashMap<>();
    private final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final Set<String> joinedChatRooms = new HashSet<>();
    private final List<Runnable> storeObservers = new CopyOnWriteArrayList<>();
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener connectionStatusListener;
    private OnReceiveMessageWrapperListener receiveMessageListener;
    private String currentUserId;
    private String storeOwnerId;
    private int nextMessageId = 1;

    private RongIMClient() {
        reset();
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** A fresh client as at process start: built-in types registered, nothing connected or stored. */
    public synchronized void reset() {
        messageTypes.clear();
        conversations.clear();
        messages.clear();
        joinedChatRooms.clear();
        storeObservers.clear();
        status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        connectionStatusListener = null;
        receiveMessageListener = null;
        currentUserId = null;
        storeOwnerId = null;
        registerMessageType(TextMessage.class);
        registerMessageType(CommandMessage.class);
    }

    public synchronized void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        messageTypes.put(tag.value(), type);
    }

    public void setConnectionStatusListener(ConnectionStatusListener listener) {
        connectionStatusListener = listener;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveMessageListener = listener;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void connect(String token, ConnectCallback callback) {
        if (token == null || token.trim().isEmpty()) {
            post(() -> {
                if (callback != null) {
                    callback.onTokenIncorrect();
                    callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
                }
            });
            return;
        }
        int colon = token.indexOf(':');
        String userId = colon > 0 ? token.substring(0, colon) : token;
        synchronized (this) {
            if (!userId.equals(storeOwnerId)) {
                // another user's store: start empty
                conversations.clear();
                messages.clear();
                storeOwnerId = userId;
            }
            currentUserId = userId;
        }
        changeStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(() -> {
            if (callback != null) {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(userId);
            }
        });
    }

    /** Disconnects and stops receiving; the store stays for the next connect of the same user. */
    public void logout() {
        changeStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Test hook standing in for the server: sets the connection status, e.g. kicked offline. */
    public void simulateConnectionStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        changeStatus(newStatus);
    }

    private void changeStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        synchronized (this) {
            if (status == newStatus) {
                return;
            }
            status = newStatus;
            if (newStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                joinedChatRooms.clear();
            }
        }
        post(() -> {
            ConnectionStatusListener listener = connectionStatusListener;
            if (listener != null) {
                listener.onChanged(newStatus);
            }
        });
    }

    private boolean isConnected() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED;
    }

    public void joinChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        ErrorCode error = null;
        synchronized (this) {
            if (roomId == null || roomId.isEmpty()) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (!isConnected()) {
                error = ErrorCode.NOT_CONNECTED;
            } else {
                joinedChatRooms.add(roomId);
            }
        }
        answer(callback, error);
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        boolean wasIn;
        synchronized (this) {
            wasIn = roomId != null && joinedChatRooms.remove(roomId);
        }
        answer(callback, wasIn ? null : ErrorCode.NOT_IN_CHATROOM);
    }

    public synchronized boolean isInChatRoom(String roomId) {
        return joinedChatRooms.contains(roomId);
    }

    private void answer(OperationCallback callback, ErrorCode error) {
        if (callback == null) {
            return;
        }
        post(() -> {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        ErrorCode error = null;
        MessageContent wireCopy = null;
        long now = System.currentTimeMillis();
        synchronized (this) {
            message.setSenderUserId(currentUserId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setMessageId(nextMessageId++);
            message.setSentTime(now);
            message.setReceivedTime(now);
            if (!isConnected()) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !joinedChatRooms.contains(message.getTargetId())) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else if ((wireCopy = transport(message.getContent())) == null) {
                error = ErrorCode.UNKNOWN_MESSAGE_TYPE;
            } else {
                Message stored = Message.obtain(message.getTargetId(), message.getConversationType(), wireCopy);
                stored.setMessageId(message.getMessageId());
                stored.setSenderUserId(currentUserId);
                stored.setSentTime(now);
                stored.setReceivedTime(now);
                store(stored, false);
            }
        }
        ErrorCode result = error;
        post(() -> {
            if (callback != null) {
                callback.onAttached(message);
                if (result == null) {
                    callback.onSuccess(message);
                } else {
                    callback.onError(message, result);
                }
            }
        });
        if (result == null) {
            notifyStoreChanged();
        }
    }

    /**
     * Test hook standing in for another user: delivers content sent by senderUserId into the
     * conversation (type, targetId) of the connected user, through encode() and the registered
     * type, to the receive listener. For a PRIVATE or SYSTEM conversation the target is the sender.
     * Returns false (nothing delivered) when not connected, when a chat room is not joined or when
     * the content's type is not registered.
     */
    public boolean simulateIncomingMessage(Conversation.ConversationType type, String targetId,
                                           String senderUserId, MessageContent content) {
        Message message;
        synchronized (this) {
            if (!isConnected() || (type == Conversation.ConversationType.CHATROOM && !joinedChatRooms.contains(targetId))) {
                return false;
            }
            MessageContent wireCopy = transport(content);
            if (wireCopy == null) {
                return false;
            }
            message = Message.obtain(targetId, type, wireCopy);
            message.setMessageId(nextMessageId++);
            message.setSenderUserId(senderUserId);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setSentTime(System.currentTimeMillis());
            message.setReceivedTime(System.currentTimeMillis());
            store(message, true);
        }
        post(() -> {
            OnReceiveMessageWrapperListener listener = receiveMessageListener;
            if (listener != null) {
                listener.onReceived(message, 0, false, false);
            }
        });
        notifyStoreChanged();
        return true;
    }

    /** encode() and decode through the type registered under the content's tag; null if none. */
    private MessageContent transport(MessageContent content) {
        if (content == null) {
            return null;
        }
        MessageTag tag = content.getClass().getAnnotation(MessageTag.class);
        Class<? extends MessageContent> type = tag == null ? null : messageTypes.get(tag.value());
        if (type == null) {
            RLog.e("RongIMClient", "unregistered message type " + content.getClass().getName());
            return null;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            RLog.e("RongIMClient", "cannot decode " + tag.value() + ": " + e);
            return null;
        }
    }

    private void store(Message message, boolean incoming) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        if ((tag.flag() & (MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)) == 0) {
            return;
        }
        String key = key(message.getConversationType(), message.getTargetId());
        Conversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(message.getConversationType(), message.getTargetId());
            conversations.put(key, conversation);
            messages.put(key, new ArrayList<>());
        }
        messages.get(key).add(message);
        conversation.setLatestMessage(message);
        if (incoming && (tag.flag() & MessageTag.ISCOUNTED) != 0) {
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        }
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    /** Stored conversations of the given types: top ones first, then the latest first. */
    public synchronized List<Conversation> getConversationList(Set<Conversation.ConversationType> types) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : conversations.values()) {
            if (types.contains(c.getConversationType())) {
                list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            long ta = a.getLatestMessage() == null ? 0 : a.getLatestMessage().getSentTime();
            long tb = b.getLatestMessage() == null ? 0 : b.getLatestMessage().getSentTime();
            return Long.compare(tb, ta);
        });
        return list;
    }

    /** Stored messages of a conversation, oldest first. */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId) {
        List<Message> list = messages.get(key(type, targetId));
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Conversation conversation = conversations.get(key(type, targetId));
            if (conversation == null || conversation.getUnreadMessageCount() == 0) {
                return;
            }
            conversation.setUnreadMessageCount(0);
        }
        notifyStoreChanged();
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     boolean needCreate, ResultCallback<Boolean> callback) {
        boolean done;
        synchronized (this) {
            String key = key(type, targetId);
            Conversation conversation = conversations.get(key);
            if (conversation == null && needCreate) {
                conversation = new Conversation(type, targetId);
                conversations.put(key, conversation);
                messages.put(key, new ArrayList<>());
            }
            done = conversation != null;
            if (done) {
                conversation.setTop(isTop);
            }
        }
        result(callback, done);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(key(type, targetId)) != null;
            messages.remove(key(type, targetId));
        }
        result(callback, removed);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus notificationStatus,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            Conversation conversation = conversations.get(key(type, targetId));
            if (conversation != null) {
                conversation.setNotificationStatus(notificationStatus);
            }
        }
        result(callback, notificationStatus);
    }

    private <T> void result(ResultCallback<T> callback, T value) {
        notifyStoreChanged();
        if (callback != null) {
            post(() -> callback.onSuccess(value));
        }
    }

    public void addStoreObserver(Runnable observer) {
        storeObservers.add(observer);
    }

    public void removeStoreObserver(Runnable observer) {
        storeObservers.remove(observer);
    }

    /** Tells the open conversation screens to reload (on the main thread). */
    public void notifyStoreChanged() {
        post(() -> {
            for (Runnable observer : storeObservers) {
                observer.run();
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
