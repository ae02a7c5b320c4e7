package com.almefen.pipiyuewan.event

import android.net.Uri
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.bean.UserBalance
import com.almefen.pipiyuewan.bean.UserFreeBalance
import com.almefen.pipiyuewan.bean.room.UserDetail
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo
import io.rong.imlib.model.Message
import java.math.BigDecimal

/**
 * Holder of the app's EventBus events that are posted as Event.Xxx. Fields are plain public
 * fields (@JvmField), so Java subscribers read them as event.mUser and so on.
 */
class Event {

    /**
     * Result of a room info query: code 200 with the room info, else an error code, the error
     * text and no info.
     */
    class QueryRoomInfoResultEvent(
        @JvmField var code: Int,
        @JvmField var desc: String?,
        @JvmField var mRoomInfo: VoiceRoomInfo?
    )

    /**
     * Result of a room seat query: code 200 with the seat info, else an error code, the error
     * text and no info.
     */
    class QueryRoomSeatInfoResultEvent(
        @JvmField var code: Int,
        @JvmField var desc: String?,
        @JvmField var mVoiceRoomSeatInfo: VoiceRoomSeatInfo?
    )

    /** The logged-in user's info as the server returned it (null when it didn't parse). */
    class QueryUserInfoResultEvent(@JvmField var mUser: User?)

    /** A user's detail info (profile payload) as the server returned it. */
    class QueryUserDetailInfoResultEvent(@JvmField var mUserDetail: UserDetail?)

    /** The logged-in user's balances changed: paid, free and commission balance. */
    class BalanceChangeEvent(
        @JvmField var userBalance: UserBalance?,
        @JvmField var userFreeBalance: UserFreeBalance?,
        @JvmField var commissionBalance: BigDecimal
    )

    /** The logged-in user's profile info changed locally (nick, avatar...). */
    class UserInfoChangeEvent(@JvmField var mUser: User?)

    /** Whether there are unread system messages. */
    class SystemMsgUnreadStateEvent(@JvmField var hasUnread: Boolean)

    /** Asks the home screen to show main tab tabIndex and its sub tab subTabIndex. */
    class TabSelectEvent(@JvmField var tabIndex: Int, @JvmField var subTabIndex: Int)

    /** An evaluation reminder for order orderId was shown (show true). */
    class EvaluateEvent(@JvmField var orderId: Long, @JvmField var show: Boolean)

    /**
     * An IM message was received: the message, how many are still left to receive in this batch,
     * and whether it was received as an offline message.
     */
    class ReceiveRongImMsg(
        @JvmField var message: Message,
        @JvmField var left: Int,
        @JvmField var offline: Boolean
    )

    /** A push notification of a private conversation arrived: the sender and the pushed text. */
    class PushEvent(
        @JvmField var senderId: String?,
        @JvmField var senderName: String?,
        @JvmField var senderPortrait: Uri?,
        @JvmField var pushContent: String?
    )
}
