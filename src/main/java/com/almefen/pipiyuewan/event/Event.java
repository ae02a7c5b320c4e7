package com.almefen.pipiyuewan.event;

import android.net.Uri;

import com.almefen.pipiyuewan.bean.User;
import com.almefen.pipiyuewan.bean.UserBalance;
import com.almefen.pipiyuewan.bean.UserFreeBalance;
import com.almefen.pipiyuewan.bean.room.UserDetail;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo;

import java.math.BigDecimal;

import io.rong.imlib.model.Message;

/**
 * Holder of the app's EventBus events that are posted as Event.Xxx. Each event keeps what it
 * carries in public fields, read as event.mUser and so on; values parsed from a server reply may
 * be null.
 */
public class Event {

    /**
     * Result of a room info query: code 200 with the room info, else an error code, the error text
     * and no info.
     */
    public static class QueryRoomInfoResultEvent {
        public int code;
        public String desc;
        public VoiceRoomInfo mRoomInfo;

        public QueryRoomInfoResultEvent(int code, String desc, VoiceRoomInfo roomInfo) {
            this.code = code;
            this.desc = desc;
            this.mRoomInfo = roomInfo;
        }
    }

    /**
     * Result of a room seat query: code 200 with the seat info, else an error code, the error text
     * and no info.
     */
    public static class QueryRoomSeatInfoResultEvent {
        public int code;
        public String desc;
        public VoiceRoomSeatInfo mVoiceRoomSeatInfo;

        public QueryRoomSeatInfoResultEvent(int code, String desc, VoiceRoomSeatInfo voiceRoomSeatInfo) {
            this.code = code;
            this.desc = desc;
            this.mVoiceRoomSeatInfo = voiceRoomSeatInfo;
        }
    }

    /** The logged-in user's info as the server returned it. */
    public static class QueryUserInfoResultEvent {
        public User mUser;

        public QueryUserInfoResultEvent(User user) {
            this.mUser = user;
        }
    }

    /** A user's detail info (profile payload) as the server returned it. */
    public static class QueryUserDetailInfoResultEvent {
        public UserDetail mUserDetail;

        public QueryUserDetailInfoResultEvent(UserDetail userDetail) {
            this.mUserDetail = userDetail;
        }
    }

    /** The logged-in user's balances: paid, free and commission balance. */
    public static class BalanceChangeEvent {
        public UserBalance userBalance;
        public UserFreeBalance userFreeBalance;
        public BigDecimal commissionBalance;

        public BalanceChangeEvent(UserBalance userBalance, UserFreeBalance userFreeBalance, BigDecimal commissionBalance) {
            this.userBalance = userBalance;
            this.userFreeBalance = userFreeBalance;
            this.commissionBalance = commissionBalance;
        }
    }

    /** The logged-in user's profile info changed locally (nick, avatar...). */
    public static class UserInfoChangeEvent {
        public User mUser;

        public UserInfoChangeEvent(User user) {
            this.mUser = user;
        }
    }

    /** Whether there are unread system messages. */
    public static class SystemMsgUnreadStateEvent {
        public boolean hasUnread;

        public SystemMsgUnreadStateEvent(boolean hasUnread) {
            this.hasUnread = hasUnread;
        }
    }

    /** Asks the home screen to show main tab tabIndex and its sub tab subTabIndex. */
    public static class TabSelectEvent {
        public int tabIndex;
        public int subTabIndex;

        public TabSelectEvent(int tabIndex, int subTabIndex) {
            this.tabIndex = tabIndex;
            this.subTabIndex = subTabIndex;
        }
    }

    /** An evaluation reminder for order orderId was shown (show true). */
    public static class EvaluateEvent {
        public long orderId;
        public boolean show;

        public EvaluateEvent(long orderId, boolean show) {
            this.orderId = orderId;
            this.show = show;
        }
    }

    /**
     * An IM message was received: the message, how many are still left to receive in this batch,
     * and whether it was received as an offline message.
     */
    public static class ReceiveRongImMsg {
        public Message message;
        public int left;
        public boolean offline;

        public ReceiveRongImMsg(Message message, int left, boolean offline) {
            this.message = message;
            this.left = left;
            this.offline = offline;
        }
    }

    /** A push notification of a private conversation arrived: the sender and the pushed text. */
    public static class PushEvent {
        public String senderId;
        public String senderName;
        public Uri senderPortrait;
        public String pushContent;

        public PushEvent(String senderId, String senderName, Uri senderPortrait, String pushContent) {
            this.senderId = senderId;
            this.senderName = senderName;
            this.senderPortrait = senderPortrait;
            this.pushContent = pushContent;
        }
    }
}
