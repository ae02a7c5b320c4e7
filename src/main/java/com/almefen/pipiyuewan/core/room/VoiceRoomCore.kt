/*
 * Keeps the state of the single voice room the logged-in user is in and routes that room's server
 * traffic. joinRoom joins the Agora channel and the RongIM chat room and sends REST queries.
 * leaveRoom quits both, sends the leave notices and resets the cached state. Incoming chat-room
 * messages reach onMessage through EventBus. Command messages are Base64-decoded JSON that
 * parseVoiceRoomCmd dispatches by action: it patches the cached seat, room, manager and PK state,
 * then reposts typed events for listeners. The isJoinRoom flag gates most queries, and
 * setMyIsInSeat starts or stops a 30-second seat heartbeat.
 */
package com.almefen.pipiyuewan.core.room

import android.support.v4.util.SparseArrayCompat
import android.util.Base64
import android.util.Log

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.app.AppExecutors
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.UserAdmissionNameplateInfo
import com.almefen.pipiyuewan.bean.UserMountInfo
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.event.VoiceRoomManagerListUpdateEvent
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomManagerInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecorationInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatRightInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomTabInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.core.room.event.MusicRightRemoveEvent
import com.almefen.pipiyuewan.core.room.event.MyInSeatStatusChangeEvent
import com.almefen.pipiyuewan.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.almefen.pipiyuewan.core.room.event.RoomBannerNoticeEvent
import com.almefen.pipiyuewan.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.almefen.pipiyuewan.core.room.event.UserEnterWithMountEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomChatLockStateChangeEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftBroadcastEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStreamLightEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomLeaveEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicDecorationListEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionBroEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionListEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOnlineCountEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwEntryEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwLeaveEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwPullSeatEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPkStopEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeListEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserKickOffEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserLeaveEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserLeaveSeatEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserTakeSeatEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.message.RoomAllChannelGiftMessage
import com.almefen.pipiyuewan.message.RoomBannerNoticeMessage
import com.almefen.pipiyuewan.message.RoomGiftMessage
import com.almefen.pipiyuewan.message.RoomGiftStreamLightMessage
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.json.JsonUtil
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage
import com.almefen.pipiyuewan.widgt.CountDownTimer

import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.message.CommandMessage
import io.rong.message.TextMessage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As a Kotlin object there is one instance, created on first access. The init block registers it
 * with the default EventBus, which is what lets onMessage receive chat messages.
 */
object VoiceRoomCore : IVoiceRoom {

    const val TAG = "VoiceRoomCore"

    /**
     * Set only in the not-joined branch of joinRoom and reset to null in leaveRoom. Several
     * queries fall back to it when given a null or empty roomId. onMessage drops chat-room
     * messages whose targetId differs from it, so nothing is processed after leaving.
     */
    internal var currentRoomId: String? = null

    /**
     * leaveRoom flips this with compareAndSet(true, false), so its teardown runs only once per
     * join; a second call finds it false and does nothing.
     */
    private val isJoinRoom = AtomicBoolean(false)
    /**
     * isInSeat and mySeatIndex are assigned together by setMyIsInSeat; -1 is the index used for
     * not seated. parseGuestList has locals with the same names that do not touch these fields.
     */
    private var isInSeat = AtomicBoolean(false)
    internal var mySeatIndex = -1


    /**
     * Screen coordinates per seat index, stored by setSeatPosition. getSeatPosition returns {0, 0}
     * for an index never set. leaveRoom does not clear this map.
     */
    private var seatPositionMap = SparseArrayCompat<IntArray>()

    internal var cacheRoomInfo: VoiceRoomInfo? = null

    /**
     * Reset to 0 on join and on leave. retryJoinChatRoom schedules another attempt while the value
     * is at most 3.
     */
    internal var joinChatRoomRetryCount = 0
    /**
     * Two gift lists exposed as a Pair through getCacheGiftList; leaveRoom resets it to null.
     */
    internal var cacheGiftList: Pair<List<VoiceRoomGiftInfo>, List<VoiceRoomGiftInfo>>? = null
    private var hostLogoPosition: IntArray? = null

    internal var cacheRoomTabList = ArrayList<VoiceRoomTabInfo>()
    /**
     * micDecorationEditMode and micDecorationEditResult hold an editing session: the result maps
     * seat index to decoration id. micDecorationListCache maps a decoration groupId to that
     * group's list and is cleared on leave.
     */
    private var micDecorationEditMode = AtomicBoolean(false)
    internal var micDecorationListCache = SparseArrayCompat<List<VoiceRoomMicDecDetailInfo>>()
    private var micDecorationEditResult = SparseArrayCompat<Int>()

    /**
     * The theme and mic-expression lists are served from here once non-empty and are not cleared
     * by leaveRoom, so they are reused across rooms.
     */
    internal var cacheRoomThemeList: List<VoiceRoomThemeInfo>? = null
    internal var cacheMicExpressionList: List<VoiceRoomMicExpressionInfo>? = null
    internal var cacheRoomSeatInfo: VoiceRoomSeatInfo? = null
    internal var roomManagerList = ArrayList<VoiceRoomManagerInfo>()
    /**
     * Replaced only through saveRoomMessage while joined and cleared on leave. getCacheRoomMessage
     * hands out this same list.
     */
    private val cacheRoomMessage = ArrayList<ChannelMessage>()
    internal var isOpenGift = false

    /**
     * Holds the event built from the most recently received RoomGiftMessage; read through
     * getCacheLeastGiftBroEvent and reset to null on leave.
     */
    private var leastGiftBroEventCache: VoiceRoomGiftBroadcastEvent? = null
    /**
     * leaveRoom resets the seconds to 0 and cancels the timer.
     */
    internal var chatLockTimeInSeconds = 0
    internal var chatLockTimeCountDownTimer: CountDownTimer? = null

    /**
     * JSON text stored by setMyNoticeContent and consumed once by playSelfEnterNoticeIfNeed, which
     * sets it to "" afterwards.
     */
    private var myNoticeContent: String? = null

    fun isOpenGift() = isOpenGift

    internal var currentPkInfo: VoiceRoomPkInfo? = null

    /**
     * Kept as one list instance; setUidList replaces its contents rather than the reference.
     */
    private val uidList = ArrayList<Long>()

    init {
        EventBus.getDefault().register(this)
    }

    /**
     * Rejoining the same room only refreshes room info, managers and PK state. A different room
     * while joined leaves the current one; the reply to the leave notify then joins the new roomId.
     */
    override fun joinRoom(roomId: String, uid: Long?) {
        if (isJoinRoom.get()) {
            if (currentRoomId == roomId) {
                Log.i(TAG, "joinRoom same roomId = $roomId")
                queryRoomInfoAsync(null)
                queryRoomManagerList()
                getCurrentPkInfo()
            } else {
                leaveRoom(roomId, uid)
            }
        } else {
            // currentRoomId and isJoinRoom must be set before queryRoomSeatInfoAsync and
            // queryRoomInfoAsync. Both return early when not joined, and the seat query relies on
            // currentRoomId. AgoraChannelCore.joinChannel is called before the flag is set.
            currentRoomId = roomId
            AgoraChannelCore.joinChannel("", roomId, "", uid)
            isJoinRoom.set(true)
            queryRoomSeatInfoAsync(currentRoomId)
            // The counter is reset before joinChatRoom so that retries made through
            // retryJoinChatRoom for this join start from zero.
            joinChatRoomRetryCount = 0
            RongIM.getInstance().joinChatRoom(roomId, -1, JoinRoomCallback())
            queryRoomInfoAsync(roomId)
            queryRoomManagerList()
            getCurrentPkInfo()
        }
    }

    /**
     * This method does not change the counter. While it is 0 to 3, it posts
     * JoinChatRoomRetryRunnable to run 100 ms later on the main-thread executor. At 4 or more it
     * only shows a toast.
     */
    internal fun retryJoinChatRoom() {
        if (joinChatRoomRetryCount <= 3) {
            AppExecutors.getDefault().mainThreadIO()
                .executeDelay(JoinChatRoomRetryRunnable, (100).toLong())
        } else {
            CommonToast.show("服務器異常，進頻道失敗，請退出後重新進入!")
        }

    }

    /**
     * The roomId and uid arguments are not used for the room being left; they only reach
     * SendLeaveNotifyCallback. Order matters: quitChatRoom, leaveSeat and sendLeaveVoiceRoomNotify
     * read getCurrentRoomId() and cacheRoomSeatInfo, so those fields are reset only after the
     * requests are built.
     */
    override fun leaveRoom(roomId: String?, uid: Long?) {

        if (isJoinRoom.compareAndSet(true, false)) {
            Log.i(TAG, "leaveRoom roomId=$currentRoomId")
            cacheRoomMessage.clear()
            leastGiftBroEventCache = null
            EventBus.getDefault().post(VoiceRoomLeaveEvent())
            // Removes a pending chat-room retry so that it cannot run after quitChatRoom has been
            // requested.
            AppExecutors.getDefault().mainThreadIO().removeCallbacks(JoinChatRoomRetryRunnable)
            joinChatRoomRetryCount = 0
            RongIM.getInstance().quitChatRoom(getCurrentRoomId(), LeaveRoomChatCallback())
            AgoraChannelCore.leaveChannel()
            BgMusicCore.stopPlayMusic()

            // takeIf returns null when isInSeat is false, so a user who is not seated sends no
            // leaveSeat request. When seated, the first guest whose uid equals the login uid
            // supplies the seat index.
            val myself = cacheRoomSeatInfo?.seat_guest.takeIf {
                isInSeat.get()
            }?.firstOrNull {
                it.uid == UserInfoManager.getInstance().loginUserId
            }

            if (myself != null) {
                leaveSeat(UserInfoManager.getInstance().loginUserId, myself.index, getCurrentRoomId(), LeaveSeatCallback())
            }
            RoomService.sendLeaveVoiceRoomNotify(
                UserInfoManager.getInstance().loginUserId.toString(), getCurrentRoomId(),
                SendLeaveNotifyCallback(roomId, uid)
            )
            currentRoomId = null
            cacheRoomInfo = null
            cacheGiftList = null
            cacheRoomSeatInfo = null
            micDecorationListCache.clear()
            chatLockTimeInSeconds = 0
            chatLockTimeCountDownTimer?.cancel()
            currentPkInfo = null

            roomManagerList.clear()
            // Called last. If the user was seated, it stops the heartbeat, posts
            // MyInSeatStatusChangeEvent and stops the music; otherwise it only stores false and
            // -1.
            setMyIsInSeat(false, -1, false)
        }
    }

    override fun isJoinRoom(): Boolean {
        return isJoinRoom.get()
    }

    override fun getCurrentRoomId(): String? {
        return currentRoomId
    }

    /**
     * No-op when not joined. A null or empty roomId means the current room; joinRoom passes the
     * new id explicitly, and refreshes pass null.
     */
    override fun queryRoomInfoAsync(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.getRoomInfo(if (roomId.isNullOrEmpty()) currentRoomId else roomId,
            QueryRoomInfoAsyncCallback(this))
    }

    override fun queryRoomSeatInfoAsync(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.getVoiceRoomSeatInfo(if (roomId.isNullOrEmpty()) currentRoomId else roomId,
            QueryRoomSeatInfoAsyncCallback())
    }

    /**
     * Reads the keys seat_1 to seat_8 into a map keyed by 1 to 8; absent keys are skipped, and a
     * null object yields an empty map. No seat 0 entry is ever created, so getSeatRightInfo(0)
     * returns null. Example: {"seat_3":{"mute":true}} gives one entry at key 3 with mute true; its
     * numeric fields default to 0 when missing.
     */
    internal fun parseSeatRightMap(jsonObject: JSONObject?): SparseArrayCompat<VoiceRoomSeatRightInfo> {
        val result = SparseArrayCompat<VoiceRoomSeatRightInfo>()
        for (i in 1..8) {
            val key = "seat_$i"
            val seatRightInfo = jsonObject?.getJSONObject(key)
            if (seatRightInfo != null) {
                result.append(
                    i, VoiceRoomSeatRightInfo(
                        seatRightInfo.getLongValue("roomId"),
                        seatRightInfo.getIntValue("index"),
                        seatRightInfo.getIntValue("block"),
                        seatRightInfo.getIntValue("music"),
                        seatRightInfo.getBooleanValue("mute")
                    )
                )
            }
        }
        return result
    }

    /**
     * Returns null for a null or empty array, and in that case setMyIsInSeat is not called, so the
     * seated state stays as it was. Otherwise each element goes through parseUserInfo, in order,
     * and the login user's seat is detected along the way.
     */
    internal fun parseGuestList(
        jsonArray: JSONArray?,
        seatRightMap: SparseArrayCompat<VoiceRoomSeatRightInfo>,
    ): List<VoiceRoomUserInfo>? {
        if (jsonArray != null && jsonArray.size > 0) {
            val result = ArrayList<VoiceRoomUserInfo?>()
            var mySeatIndex = -1
            var isInSeat = false
            for (i in 0 until jsonArray.size) {
                val userInfo = parseUserInfo(jsonArray.getJSONObject(i))
                if (UserInfoManager.getInstance().isLogin && userInfo != null && UserInfoManager.getInstance().loginUserId == userInfo.uid) {
                    mySeatIndex = userInfo.index
                    isInSeat = true
                }
                result.add(userInfo)
            }
            // The room owner always sits on seat 0
            if (UserInfoManager.getInstance().isLogin && UserInfoManager.getInstance().loginUserId == getRoomOwId()) {
                isInSeat = true
                mySeatIndex = 0
            }
            // Mic right comes from the seat's mute flag; a seat with no right entry (such as 0) or
            // no seat counts as muted. Example: login user on seat 2 with seat_2 mute false gives
            // setMyIsInSeat(true, 2, true); on seat 5 with no seat_5 entry it gives (true, 5,
            // false).
            val mute = if (mySeatIndex != -1) {
                val myRightSeatInfo = seatRightMap[mySeatIndex]
                myRightSeatInfo?.mute ?: true
            } else {
                true
            }
            setMyIsInSeat(isInSeat, mySeatIndex, !mute)
            return result as List<VoiceRoomUserInfo>
        }
        return null
    }

    /**
     * fastjson's getLongValue and getIntValue give 0 for missing keys, while getString gives null,
     * so a sparse object yields uid 0 and index 0 with null texts.
     */
    internal fun parseUserInfo(jsonObject: JSONObject?): VoiceRoomUserInfo? {
        if (jsonObject != null) {
            val nick = jsonObject.getString("nick")
            val avatar = jsonObject.getString("avatar")
            val uid = jsonObject.getLongValue("uid")
            val index = jsonObject.getIntValue("index")
            val aperture = jsonObject.getIntValue("aperture")
            val decoration = jsonObject.getString("decoration")
            return VoiceRoomUserInfo(uid, nick, avatar, index, aperture, decoration)
        }
        return null
    }


    override fun queryRoomOnlineUserNum(roomId: String?) {
        if (!isJoinRoom.get()) return
        RoomService.countRoomUsers(if (roomId.isNullOrEmpty()) currentRoomId else roomId,
            QueryRoomOnlineUserNumCallback())
    }

    override fun takeSeat(
        uid: Long,
        index: Int,
        roomId: String?,
        callback: RestRequestCallback,
    ) {
        // No request is sent when not joined; uid and index go to RoomService as strings.
        if (!isJoinRoom.get()) return
        val realRoomId = if (roomId.isNullOrEmpty()) currentRoomId else roomId
        RoomService.takeSeat(uid.toString(), index.toString(), realRoomId, callback)

    }

    /**
     * No isJoinRoom check here. leaveRoom depends on that, because it calls this after already
     * setting the flag to false. The uid argument is not sent; only index and room id are.
     */
    override fun leaveSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback) {
        val realRoomId = if (roomId.isNullOrEmpty()) currentRoomId else roomId
        RoomService.leaveSeat(index.toString(), realRoomId, callback)
    }

    /**
     * Both getters fall back to 0 while no room info is cached, for example after leaveRoom.
     */
    override fun getRoomOwId(): Long {
        return cacheRoomInfo?.owUid ?: 0L
    }

    override fun getRoomId(): Int {
        return cacheRoomInfo?.roomId ?: 0
    }


    /**
     * Each run sends one heartbeat for the current room and seat, then reposts itself 30 seconds
     * later. mySeatIndex is read at every run, so a seat change is picked up on the next beat.
     * Only stopSeatHeartBeat ends the chain.
     */
    private val heartBeat: Runnable = object : Runnable {
        override fun run() {
            RoomService.seatHeartbeat(getCurrentRoomId(), mySeatIndex, HeartBeatRunCallback())
            AppExecutors.getDefault().mainThreadIO().executeDelay(this, 30 * 1000L)
        }
    }


    /**
     * The side effects (heartbeat, event, music stop) happen only when status actually changes,
     * while status and index are always stored. Example: calling (true, 3, …) while already seated
     * on 1 only moves mySeatIndex to 3, with no event and the heartbeat left running. hasMicRight
     * is used only in the event.
     */
    override fun setMyIsInSeat(status: Boolean, index: Int, hasMicRight: Boolean) {
        if (isInSeat.get() != status) {
            if (status) {
                startSeatHeartBeat()
            } else {
                stopSeatHeartBeat()
            }
            EventBus.getDefault().post(MyInSeatStatusChangeEvent(status, hasMicRight))
            // Leaving the seat stops this user's music.
            if (!status) {
                BgMusicCore.stopPlayMusic()
            }
        }
        isInSeat.set(status)
        mySeatIndex = index
    }

    private fun startSeatHeartBeat() {
        // Removing any queued run before starting keeps a single heartbeat chain, even if this is
        // reached twice.
        AppExecutors.getDefault().mainThreadIO().removeCallbacks(heartBeat)
        AppExecutors.getDefault().mainThreadIO().execute(heartBeat)
    }

    private fun stopSeatHeartBeat() {
        AppExecutors.getDefault().mainThreadIO()
            .removeCallbacks(heartBeat)
    }

    override val isMyInSeat: Boolean
        get() = isInSeat.get()

    override fun getCacheGiftList(): Pair<List<VoiceRoomGiftInfo>, List<VoiceRoomGiftInfo>>? {
        return cacheGiftList
    }

    override fun queryGiftList() {
        // The gift, package-gift and magic-gift queries all send "0" as the room id when no room
        // is current or the id is empty, so they also work outside a room.
        RoomService.voiceRoomGifts(if (currentRoomId?.isNotEmpty() == true) {
            currentRoomId
        } else {
            "0"
        }, QueryGiftListCallback())
    }

    override fun queryPackageGiftList() {
        RoomService.voiceRoomPackageGifts(if (currentRoomId?.isNotEmpty() == true) {
            currentRoomId
        } else {
            "0"
        }, QueryPackageGiftListCallback())
    }

    fun queryMagicGiftList() {
        RoomService.voiceRoomMagicGifts(if (currentRoomId?.isNotEmpty() == true) {
            currentRoomId
        } else {
            "0"
        }, QueryMagicGiftListCallback())
    }

    override fun getCacheRoomSeatInfo(): VoiceRoomSeatInfo? {
        return cacheRoomSeatInfo
    }

    override fun getCacheRoomInfo(): VoiceRoomInfo? {
        return cacheRoomInfo
    }

    override fun setCacheRoomInfo(roomInfo: VoiceRoomInfo) {
        cacheRoomInfo = roomInfo
    }

    override fun getHostLogoPosition(): IntArray {
        // Both position getters return {0, 0} until a value is stored.
        return hostLogoPosition ?: intArrayOf(0, 0)
    }

    override fun setHostLogoPosition(position: IntArray) {
        Log.i(TAG, "setHostLogoPosition position[${position[0]},${position[1]}]")
        hostLogoPosition = position
    }

    override fun getSeatPosition(index: Int): IntArray {
        return seatPositionMap[index] ?: intArrayOf(0, 0)
    }


    override fun setSeatPosition(index: Int, position: IntArray) {
        Log.i(TAG, "setSeatPosition: index=$index, position[${position[0]},${position[1]}]")
        // SparseArrayCompat.append acts like put when the key is not above the largest one
        // present, so setting a seat again overwrites its position.
        seatPositionMap.append(index, position)
    }

    override fun queryRoomThemeList() {
        if (!isJoinRoom.get()) return
        // The first call with no cached list goes to the server. Later calls post the cached list
        // straight away as a VoiceRoomThemeListEvent, on the caller's thread.
        if (cacheRoomThemeList.isNullOrEmpty()) {
            RoomService.queryRoomThemeList(QueryRoomThemeListCallback())
        } else {
            EventBus.getDefault().post(VoiceRoomThemeListEvent(cacheRoomThemeList!!))
        }
    }

    fun queryRoomTabInfo() {
        RoomService.queryRoomTabInfoList(QueryRoomTabInfoCallback())
    }

    override fun setRoomThemeId(themeId: Int) {
        if (!isJoinRoom.get()) return
        // The requested themeId is handed to the callback. This method does not change
        // cacheRoomInfo; the setTheme command does.
        RoomService.setRoomThemeId(getCurrentRoomId(), themeId.toString(),
            SetRoomThemeIdCallback(themeId))
    }

    override fun queryRoomMicExpressionList() {
        if (!isJoinRoom.get()) return
        if (cacheMicExpressionList.isNullOrEmpty()) {
            RoomService.queryRoomMicExpressionList(QueryRoomMicExpressionListCallback())
        } else {
            EventBus.getDefault().post(VoiceRoomMicExpressionListEvent(cacheMicExpressionList!!))
        }
    }

    override fun sendMicExpression(iconId: Int) {
        if (!isJoinRoom.get()) return
        // The current value of getMySeatIndex() is sent, which is -1 when the user is not seated.
        RoomService.sendMicExpression(getCurrentRoomId(),
            iconId.toString(),
            getMySeatIndex().toString(),
            SendMicExpressionCallback())
    }


    /**
     * Entering edit mode seeds the edit result from the room's current microDecorates (index to
     * id), so unchanged seats keep their decoration on save. Leaving discards all edits.
     */
    override fun setIsInMicDecorationEditMode(flag: Boolean) {
        micDecorationEditMode.set(flag)
        if (flag) {
            if (!cacheRoomInfo?.microDecorates.isNullOrEmpty()) {
                cacheRoomInfo?.microDecorates?.forEach {
                    micDecorationEditResult.put(it.index, it.id)
                }
            }
        } else {
            micDecorationEditResult.clear()
        }
    }

    override fun setEditMicDecorationInfo(index: Int, id: Int) {
        micDecorationEditResult.append(index, id)
    }


    override val isInMicDecorationEditMode: Boolean
        get() = micDecorationEditMode.get()

    override fun queryRoomMicDecorationList() {
        // The decoration group comes from the groupId field of the theme's info JSON, and only
        // when themeId is above 0. With groupId 0 nothing is queried or posted.
        val groupId = if ((cacheRoomInfo?.themeId ?: 0) > 0) {
            JSON.parseObject(cacheRoomInfo?.theme?.info).getIntValue("groupId")
        } else {
            0
        }
        if (groupId > 0) {

            // Each group's list is fetched once and then reposted from micDecorationListCache
            // until leaveRoom clears it.
            val decDetailInfoList = micDecorationListCache.get(groupId, null)
            if (decDetailInfoList.isNullOrEmpty()) {
                RoomService.queryRoomMicDecorationList(groupId,
                    QueryRoomMicDecorationListCallback(groupId))
            } else {
                EventBus.getDefault().post(VoiceRoomMicDecorationListEvent(decDetailInfoList))
            }
        }
    }

    override fun saveMicDecoration() {
        // Always sends nine slots, 0 to 8, and an unedited slot gets id 0. Example: edit result
        // {0→4, 2→15} gives ids [4,0,15,0,0,0,0,0,0] and positions [0,1,2,3,4,5,6,7,8].
        val ids = IntArray(9)
        val positions = IntArray(9)
        for (i in 0..8) {
            ids[i] = micDecorationEditResult.get(i, null) ?: 0
            positions[i] = i
        }
        RoomService.setRoomMicDecoration(getCurrentRoomId(),
            ids,
            positions,
            SaveMicDecorationCallback())
    }

    override fun muteSeatMic(index: Int, mute: Boolean) {
        // muteSeatMic, blockSeat and switchMusic send no isJoinRoom check. Each passes the
        // requested state to its callback, while the cached seat rights change only when the
        // matching command arrives.
        RoomService.userMute(index.toString(), mute.toString(), getCurrentRoomId(),
            MuteSeatMicCallback(mute))
    }

    override fun blockSeat(index: Int, isBlock: Boolean) {
        RoomService.blockSeat(getCurrentRoomId(), index, isBlock, BlockSeatCallback(isBlock))
    }

    override fun switchMusic(index: Int, isOpen: Boolean) = RoomService.switchMusic(
        getCurrentRoomId(),
        index,
        isOpen,
        SwitchMusicCallback(isOpen))

    override fun isUserInSeat(uid: Long): Boolean {
        // The probe carries only the uid, with empty texts and index -1, so the result depends on
        // how VoiceRoomUserInfo defines equality. Only seat_guest is searched, not seat_ow.
        return if (cacheRoomSeatInfo?.seat_guest?.contains(VoiceRoomUserInfo(uid,
                "",
                "",
                -1)) == true
        ) {
            true
        } else {
            false
        }
    }

    override fun getUserSeatIndex(uid: Long): Int {
        // Returns the index of the first guest with that uid, or -1 when there is no cached seat
        // info, the list is empty or no guest matches.
        if (!cacheRoomSeatInfo?.seat_guest.isNullOrEmpty()) {
            cacheRoomSeatInfo?.seat_guest?.forEach {
                if (it.uid == uid) return it.index
            }
        }
        return -1
    }

    override fun owTakeOffSeat(index: Int) {
        RoomService.owTakeOffSeat(getCurrentRoomId(), index, OwTakeOffSeatCallback())
    }

    override fun owTakeOffRoom(uid: Long) {
        RoomService.owTakeOffRoom(getCurrentRoomId(), uid, OwTakeOffRoomCallback())
    }

    override fun getSeatRightInfo(index: Int): VoiceRoomSeatRightInfo? {
        // Null when there is no cached seat info or no entry for the index; parseSeatRightMap
        // never fills index 0.
        return cacheRoomSeatInfo?.seatRightsMap?.get(index)
    }

    override fun isChatLock(): Boolean {
        // 2 is the value that the lockRoomChat command stores for a lock, and 1 for an unlock.
        return cacheRoomInfo != null && cacheRoomInfo!!.chatStatus == 2
    }

    override fun getChatLockTime(): Int {
        return chatLockTimeInSeconds
    }

    override fun getCurrentPkInfo() {
        if (isJoinRoom()) {
            RoomService.getCurrentPkInfo(getCurrentRoomId(), GetCurrentPkInfoCallback())
        }
    }

    override val cachePkInfo get() = currentPkInfo


    override fun queryRoomManagerList() {
        // Sent even when not joined; the room id may then be null.
        RoomService.queryManagerList(getCurrentRoomId(), QueryRoomManagerListCallback())
    }

    override fun isRoomManager(uid: Long): Boolean {
        // Matching goes through VoiceRoomManagerInfo equality on an instance built from the uid
        // alone.
        return roomManagerList.contains(VoiceRoomManagerInfo(uid))
    }

    override fun getCacheRoomMessage(): List<ChannelMessage> {
        // The live list is returned, so callers see later clears and replacements.
        return cacheRoomMessage
    }

    override fun saveRoomMessage(msgs: List<ChannelMessage>) {
        // Ignored when not joined, so a save arriving after leaveRoom cannot refill the cache.
        if (isJoinRoom()) {
            cacheRoomMessage.clear()
            cacheRoomMessage.addAll(msgs)
        }
    }

    override fun getCacheLeastGiftBroEvent(): VoiceRoomGiftBroadcastEvent? {
        return leastGiftBroEventCache
    }

    override fun setMyNoticeContent(content: String?) {
        this.myNoticeContent = content
    }

    override fun playSelfEnterNoticeIfNeed() {
        // Reads the same fields as the enterVoiceRoom command. Mount and nameplate events are
        // posted only when present, followed by a type-99 channel message with uid 0. Setting the
        // content to "" makes a second call a no-op.
        if (!myNoticeContent.isNullOrEmpty()) {
            val json = JSONObject.parseObject(myNoticeContent)
            val enterNoticeStr = json.getString("enterNotice")
            val mountInfo = json.getObject("mounts",UserMountInfo::class.java)
            val admissionNameplate = json.getObject("admissionNameplate",UserAdmissionNameplateInfo::class.java)
            val nick = json.getString("nick")
            if (mountInfo != null ) {
                EventBus.getDefault().post(UserEnterWithMountEvent(nick,mountInfo))
            }
            if (admissionNameplate != null) {
                EventBus.getDefault().post(UserEnterWithAdmissionNameplateEvent(nick,admissionNameplate))
            }
            val message = ChannelMessage(0, "", enterNoticeStr, "", 99, System.currentTimeMillis())
            EventBus.getDefault().post(ReceiveVoiceRoomChannelMsgEvent(message))
            this.myNoticeContent = ""
        }
    }

    override fun getMySeatIndex(): Int {
        return mySeatIndex
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus delivers on a background thread, so this method and
     * parseVoiceRoomCmd change the shared caches off the main thread. Offline messages are
     * skipped.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessage(event: Event.ReceiveRongImMsg) {
        if (event.offline) return
        event.message.apply {
            Logger.d("onMessage messageContent: $content")
            // Only chat-room messages for currentRoomId are handled. After leaving, currentRoomId
            // is null and nothing matches.
            if (conversationType == Conversation.ConversationType.CHATROOM && targetId == currentRoomId) {
                if (content is CommandMessage && (content as CommandMessage).name.equals("voiceRoomCmd",
                        true)
                ) {
                    // Base64 flag 0 is Base64.DEFAULT. The decoded bytes become a string in the
                    // platform default charset and are parsed as a JSON object.
                    val cmdStr = String(Base64.decode((content as CommandMessage).data, 0))
                    Logger.d("voiceRoomCmd = $cmdStr")
                    parseVoiceRoomCmd(JSONObject.parseObject(cmdStr))
                } else if (content is TextMessage) {
                    // Text messages become type-1 channel messages. A missing sender gives uid 0
                    // and null name and portrait, and the received time is kept.
                    val message = ChannelMessage((content as TextMessage).userInfo?.userId?.toLong() ?: 0L,
                        (content as TextMessage).userInfo?.name,
                        (content as TextMessage).content,
                        (content as TextMessage).userInfo?.portraitUri?.toString(),
                        1,
                        receivedTime)
                    EventBus.getDefault().post(ReceiveVoiceRoomChannelMsgEvent(message))
                } else if (content is RoomGiftMessage) {
                    Logger.d(content.toString())
                    // giftCountMap arrives as a JSON string keyed by uid. A null value or a parse
                    // failure leaves the map null, and generateGiftList then returns an empty
                    // list.
                    val giftCountMap: Map<Long, List<VoiceRoomGiftInfo>>? =
                        if ((content as RoomGiftMessage).giftCountMap == null) {
                            null
                        } else try {
                            JsonUtil.strToObj((content as RoomGiftMessage).giftCountMap, GiftTypeReference()) as
                                    Map<Long, List<VoiceRoomGiftInfo>>
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    val giftList = generateGiftList(giftCountMap)
                    // With count 1 no uid list is built. Otherwise toUids is split on commas, so
                    // "11,22" gives [11, 22].
                    val toUids =
                        if ((content as RoomGiftMessage).count == 1) emptyArray<Long>() else (content as RoomGiftMessage).toUids.split(
                            ",").map { it.toLong() }.toTypedArray()
                    // Stored before posting so that getCacheLeastGiftBroEvent returns the same
                    // event that listeners receive.
                    leastGiftBroEventCache =
                        VoiceRoomGiftBroadcastEvent((content as RoomGiftMessage).nickFrom,
                            (content as RoomGiftMessage).nickTo,
                            (content as RoomGiftMessage).fromUid,
                            (content as RoomGiftMessage).toUid,
                            (content as RoomGiftMessage).gift,
                            (content as RoomGiftMessage).icon,
                            (content as RoomGiftMessage).num,
                            (content as RoomGiftMessage).hit,
                            toUids,
                            (content as RoomGiftMessage).animationResUrl,
                            (content as RoomGiftMessage).count,
                            giftCountMap,
                            giftList)
                    EventBus.getDefault().post(leastGiftBroEventCache)
                } else if (content is RoomAllChannelGiftMessage) {
                    Logger.d(content.toString())
                    EventBus.getDefault().post(VoiceRoomAllChannelGiftBroEvent((content as RoomAllChannelGiftMessage).nickFrom,
                        (content as RoomAllChannelGiftMessage).nickTo,
                        (content as RoomAllChannelGiftMessage).num,
                        (content as RoomAllChannelGiftMessage).gift,
                        (content as RoomAllChannelGiftMessage).icon,
                        (content as RoomAllChannelGiftMessage).hit,
                        (content as RoomAllChannelGiftMessage).fromUid,
                        (content as RoomAllChannelGiftMessage).toUid,
                        (content as RoomAllChannelGiftMessage).fromUserAvatar,
                        (content as RoomAllChannelGiftMessage).toUserAvatar,
                        (content as RoomAllChannelGiftMessage).showTime,
                        (content as RoomAllChannelGiftMessage).bannerBgResUrl)
                    )
                } else if (content is RoomGiftStreamLightMessage) {
                    Logger.d(content.toString())
                    EventBus.getDefault().post(VoiceRoomGiftStreamLightEvent((content as RoomGiftStreamLightMessage).nickFrom,
                        (content as RoomGiftStreamLightMessage).nickTo,
                        (content as RoomGiftStreamLightMessage).num,
                        (content as RoomGiftStreamLightMessage).gift,
                        (content as RoomGiftStreamLightMessage).icon,
                        (content as RoomGiftStreamLightMessage).hit,
                        (content as RoomGiftStreamLightMessage).fromUid,
                        (content as RoomGiftStreamLightMessage).toUid,
                        (content as RoomGiftStreamLightMessage).fromUserAvatar,
                        (content as RoomGiftStreamLightMessage).toUserAvatar,
                        (content as RoomGiftStreamLightMessage).showTime,
                        (content as RoomGiftStreamLightMessage).bannerBgResUrl)
                    )
                } else if (content is RoomBannerNoticeMessage) {
                    Logger.d(content.toString())
                    EventBus.getDefault().post(RoomBannerNoticeEvent((content as RoomBannerNoticeMessage).title,
                        (content as RoomBannerNoticeMessage).showTime,
                        (content as RoomBannerNoticeMessage).bannerBgResUrl,
                        (content as RoomBannerNoticeMessage).animationResUrl))
                }

            }
        }
    }

    /**
     * Dispatches on the action field; actions not listed here are ignored. Most branches update a
     * cache first, then post an event, so listeners that read the getters see the new state.
     */
    private fun parseVoiceRoomCmd(jsonObject: JSONObject) {
        when (jsonObject.getString("action")) {
            "enterVoiceRoom" -> {
                val enterUid = jsonObject.getLongValue("uid")
                // The login user's own entry is skipped here; playSelfEnterNoticeIfNeed builds the
                // same notice from stored content.
                if (enterUid != UserInfoManager.getInstance().loginUserId) {
                    val enterNoticeStr = jsonObject.getString("enterNotice")
                    val mountInfo = jsonObject.getObject("mounts",UserMountInfo::class.java)
                    val admissionNameplate = jsonObject.getObject("admissionNameplate",UserAdmissionNameplateInfo::class.java)
                    val nick = jsonObject.getString("nick")
                    if (mountInfo != null ) {
                        EventBus.getDefault().post(UserEnterWithMountEvent(nick,mountInfo))
                    }
                    if (admissionNameplate != null) {
                        EventBus.getDefault().post(UserEnterWithAdmissionNameplateEvent(nick,admissionNameplate))
                    }
                    val message = ChannelMessage(0, "", enterNoticeStr, "", 99, System.currentTimeMillis())
                    EventBus.getDefault().post(ReceiveVoiceRoomChannelMsgEvent(message))
                }
            }
            "countUser" -> {
                val count = jsonObject.getString("count")
                EventBus.getDefault().post(VoiceRoomOnlineCountEvent(count.toInt()))
            }
            "takeSeat" -> {
                val index = jsonObject.getInteger("index")
                val uid = jsonObject.getLong("uid")
                val nick = jsonObject.getString("nick")
                val avatar = jsonObject.getString("avatar")
                val aperture = jsonObject.getIntValue("aperture")
                val decoration = jsonObject.getString("decoration")
                // A copy of seat_guest has any equal entry removed and the new user appended, then
                // replaces the list. Equality is that of VoiceRoomUserInfo. The event is posted
                // even when no seat info is cached.
                val seatInfo = cacheRoomSeatInfo
                if (seatInfo != null) {
                    if (seatInfo.seat_guest == null) {
                        seatInfo.seat_guest = ArrayList()
                    }
                    with(ArrayList(seatInfo.seat_guest as MutableList<VoiceRoomUserInfo>)) {
                        val item = VoiceRoomUserInfo(uid, nick, avatar, index, aperture, decoration)
                        remove(item)
                        add(item)
                        seatInfo.seat_guest = this
                    }
                }


                // When the login user takes the seat, the mic right follows that seat's mute flag.
                // A seat without a right entry counts as muted, giving hasMicRight false.
                if (uid != null && uid == UserInfoManager.getInstance().loginUserId) {
                    val seatRightInfo = getSeatRightInfo(index)
                    val isMute = seatRightInfo?.mute ?: true
                    setMyIsInSeat(true, index, !isMute)
                }
                EventBus.getDefault().post(VoiceRoomUserTakeSeatEvent(index, uid, nick, avatar, aperture,decoration))
            }
            "owPullSeat" -> {
                val index = jsonObject.getInteger("index")
                val uid = jsonObject.getLong("uid")
                val nick = jsonObject.getString("nick")
                val avatar = jsonObject.getString("avatar")
                val aperture = jsonObject.getIntValue("aperture")
                val decoration = jsonObject.getString("decoration")
                // Unlike takeSeat, this edits the cached seat_guest list in place. The pulled
                // login user is always marked without mic right, and two events follow: the
                // generic take-seat event and the pull-specific one.
                val seatInfo = cacheRoomSeatInfo
                if (seatInfo != null) {
                    if (seatInfo.seat_guest == null) {
                        seatInfo.seat_guest = ArrayList()
                    }
                    with(seatInfo.seat_guest as MutableList<VoiceRoomUserInfo>) {
                        val item = VoiceRoomUserInfo(uid, nick, avatar, index, aperture, decoration)
                        remove(item)
                        add(item)
                    }
                }

                if (uid != null && uid == UserInfoManager.getInstance().loginUserId) {
                    setMyIsInSeat(true, index, false)
                }
                EventBus.getDefault().post(VoiceRoomUserTakeSeatEvent(index, uid, nick, avatar, aperture,decoration))
                EventBus.getDefault()
                    .post(VoiceRoomOwPullSeatEvent(uid, index))
            }
            "leaveVoiceRoom" -> {
                // Only posts the event; the seat cache is left as it is.
                val uid = jsonObject.getString("uid").toLong()
                EventBus.getDefault().post(VoiceRoomUserLeaveEvent(uid))
            }
            "leaveSeat" -> {
                val index = jsonObject.getInteger("index")
                val uid = jsonObject.getLong("uid")
                // Removes the guest equal to a probe built from uid and index. If it is the login
                // user, seated state resets to (false, -1, false), which also stops the heartbeat
                // and music.
                val seatInfo = cacheRoomSeatInfo
                if (seatInfo != null) {
                    if (seatInfo.seat_guest != null) {
                        (cacheRoomSeatInfo!!.seat_guest as MutableList<VoiceRoomUserInfo>).remove(VoiceRoomUserInfo(uid,
                            "",
                            "",
                            index))
                    }
                }
                if (uid != null && uid == UserInfoManager.getInstance().loginUserId) {
                    setMyIsInSeat(false, -1, false)
                }
                EventBus.getDefault().post(VoiceRoomUserLeaveSeatEvent(index, uid))
            }
            "switchMusic" -> {
                val index = jsonObject.getInteger("index")
                val music = jsonObject.getIntValue("music")
                // Only a change to the login user's own seat produces a toast. A music value of 1
                // also stops playback and posts MusicRightRemoveEvent; any other value shows a
                // different toast.
                if (isMyInSeat) {
                    val mySeatIndex = getMySeatIndex()
                    if (index != null) {
                        if (mySeatIndex == index) {
                            if (music == 1) {
                                BgMusicCore.stopPlayMusic()
                                CommonToast.show("房主關閉了該麥位的音樂權限")
                                EventBus.getDefault().post(MusicRightRemoveEvent())
                            } else {
                                CommonToast.show("房主打開了該麥位的音樂權限")
                            }
                        }
                    }
                }
                val seatRightInfo = getSeatRightInfo(index)
                if (seatRightInfo != null) {
                    seatRightInfo.music = music
                }
                // The patched seat info is reposted as a code-200 seat query result, so listeners
                // of seat-info queries redraw without a new request.
                EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(200, "", cacheRoomSeatInfo))
            }
            "owTakeOffRoom" -> {
                val owTakeOffRoomUid = jsonObject.getLongValue("uid")
                EventBus.getDefault().post(VoiceRoomUserKickOffEvent(owTakeOffRoomUid))
                // The kick event is posted first. If the login user is the one kicked, leaveRoom
                // runs with no new room id.
                if (owTakeOffRoomUid == UserInfoManager.getInstance().loginUserId) {
                    leaveRoom(null, 0L)
                }

            }
            "mute" -> {
                val index = jsonObject.getInteger("index")
                val mute = jsonObject.getBoolean("isMute")
                val seatRightInfo = getSeatRightInfo(index)
                if (seatRightInfo != null) {
                    seatRightInfo.mute = mute
                }
                // When the login user's seat is muted, Agora recording volume goes to 0 and music
                // stops. An unmute changes only the cached right.
                if (this.isMyInSeat) {
                    val mySeatIndex = this.getMySeatIndex()
                    if (index == mySeatIndex) {
                        if (mute) {
                            AgoraChannelCore.setRecordingSignalVolume(0)
                            BgMusicCore.stopPlayMusic()
                        }
                    }
                }
                EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(200, "", cacheRoomSeatInfo))
            }
            "blockSeat" -> {
                val index = jsonObject.getInteger("index")
                val block = jsonObject.getIntValue("block")
                val seatRightInfo = getSeatRightInfo(index)
                if (seatRightInfo != null) {
                    seatRightInfo.block = block
                }
                EventBus.getDefault().post(Event.QueryRoomSeatInfoResultEvent(200, "", cacheRoomSeatInfo))

            }
            "updateRoomInfo" -> {
                try {
                    // The whole cached room info is replaced. A parse error is logged and the
                    // previous cache remains.
                    cacheRoomInfo = JSON.parseObject(jsonObject.getString("roomInfo"),
                        VoiceRoomInfo::class.java)
                    EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(200, "", cacheRoomInfo))
                } catch (e: Exception) {
                    Logger.e(e, "updateRoomInfo error")
                }
            }
            "lockRoomChat" -> {
                val lock = jsonObject.getBoolean("lock")
                if (cacheRoomInfo != null) {
                    // Stores 2 for locked and 1 for unlocked, matching isChatLock. The event is
                    // posted even with no cached room info.
                    cacheRoomInfo!!.chatStatus = if (lock) 2 else 1
                }
                EventBus.getDefault().post(VoiceRoomChatLockStateChangeEvent(lock))
            }
            "lockRoomUserChat" -> {
                val lock = jsonObject.getBoolean("lock")
                val lockUid = jsonObject.getLongValue("lockUid")
                // Only the affected user refreshes room info; other clients ignore this action.
                if (lockUid == UserInfoManager.getInstance().loginUserId) {

                    queryRoomInfoAsync(null)
                }
            }
            "setTheme" -> {
                // Theme and themeId are updated together and microDecorates is cleared. The
                // decoration group used by queryRoomMicDecorationList comes from this theme's
                // info.
                val themeInfo = JSON.parseObject(jsonObject.getString("themeInfo"),
                    VoiceRoomThemeInfo::class.java)
                cacheRoomInfo?.theme = themeInfo
                cacheRoomInfo?.themeId = themeInfo.id
                cacheRoomInfo?.microDecorates?.clear()
                EventBus.getDefault().post(VoiceRoomThemeInfoChangeEvent(themeInfo))
                EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(200, "", cacheRoomInfo))
            }
            "setMicroDecorate" -> {
                try {
                    // The decoration list replaces the one in cacheRoomInfo; a parse error is
                    // logged and leaves it unchanged.
                    val microDecorates = JSON.parseArray(jsonObject.getString("microDecorates"),
                        VoiceRoomMicDecorationInfo::class.java)
                    cacheRoomInfo?.microDecorates = microDecorates
                    EventBus.getDefault().post(Event.QueryRoomInfoResultEvent(200, "", cacheRoomInfo))
                } catch (e: Exception) {
                    Logger.e(e, "setMicroDecorate error")
                }
            }
            "setMicIcon" -> {
                // Only broadcast with its seat index; nothing is cached.
                val microIconInfo = JSON.parseObject(jsonObject.getString("iconInfo"),
                    VoiceRoomMicExpressionInfo::class.java)
                val index = jsonObject.getIntValue("index")
                EventBus.getDefault().post(VoiceRoomMicExpressionBroEvent(microIconInfo, index))
            }
            "roomRoleSetManagerTime" -> {
                try {
                    // Appends without checking for an equal entry, so the list can hold
                    // duplicates. The remove action drops every equal entry through removeAll.
                    val role = jsonObject.getObject("role", VoiceRoomManagerInfo::class.java)
                    roomManagerList.add(role)
                    EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(roomManagerList))
                } catch (e: Exception) {
                    Logger.e("pare roleInfo error", e)
                }
            }
            "roomRoleAddManagerTime" -> {
                try {
                    val role = jsonObject.getObject("role", VoiceRoomManagerInfo::class.java)

                    // Only the leftTime of the first equal entry is updated. An unknown role
                    // changes nothing, but the update event is still posted.
                    val indexOf = roomManagerList.indexOf(role)
                    if (indexOf != -1) {
                        roomManagerList[indexOf].leftTime = role.leftTime
                    }
                    EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(roomManagerList))
                } catch (e: Exception) {
                    Logger.e("pare roleInfo error", e)
                }
            }
            "roomRoleRemoveManagerTime" -> {
                try {
                    val role = jsonObject.getObject("role", VoiceRoomManagerInfo::class.java)
                    roomManagerList.removeAll { it == role }
                    EventBus.getDefault().post(VoiceRoomManagerListUpdateEvent(roomManagerList))
                } catch (e: Exception) {
                    Logger.e("pare roleInfo error", e)
                }
            }
            "owEntry" -> {
                // The seat_ow user is always stored with index 0. owLeave clears it to null.
                val owUid = jsonObject.getLong("uid")
                val owNick = jsonObject.getString("nick")
                val owAvatar = jsonObject.getString("avatar")
                val owOaperture = jsonObject.getIntValue("aperture")
                val owDecoration = jsonObject.getString("decoration")
                cacheRoomSeatInfo?.seat_ow = VoiceRoomUserInfo(owUid,
                    owNick,
                    owAvatar,
                    0,
                    owOaperture,
                    owDecoration)
                EventBus.getDefault().post(VoiceRoomOwEntryEvent(owNick,owAvatar,owUid,owOaperture,owDecoration))
            }
            "owLeave" -> {
                cacheRoomSeatInfo?.seat_ow = null;
                EventBus.getDefault().post(VoiceRoomOwLeaveEvent())
            }
            "roompk_start",
            "roompk_update",
            "roompk_stop" -> {
                // Scores and seconds are read for all three actions. A start refetches full PK
                // info; an update patches the cached info, and if none exists it posts the event
                // with null. A stop clears the cache and posts the final scores.
                val pointA = jsonObject.getIntValue("groupAScore")
                val pointB = jsonObject.getIntValue("groupBScore")
                val second = jsonObject.getIntValue("leftSeconds")
                if ("roompk_start" == jsonObject.getString("action")) {
                    getCurrentPkInfo()
                } else if ("roompk_update" == jsonObject.getString("action")) {
                    currentPkInfo?.groupAScore = pointA
                    currentPkInfo?.groupBScore = pointB
                    currentPkInfo?.leftSeconds = second
                    EventBus.getDefault().post(VoiceRoomPkInfoUpdateEvent(currentPkInfo))
                } else {
                    currentPkInfo = null
                    EventBus.getDefault().post(VoiceRoomPkStopEvent(pointA, pointB))
                }
            }

        }
    }

    fun getUidList():ArrayList<Long> {
        return uidList
    }

    /**
     * Copies the contents, so later changes to the argument list do not affect uidList.
     */
    fun setUidList(newUidList:ArrayList<Long>) {
        uidList.clear()
        if (newUidList.isNotEmpty()) {
            uidList.addAll(newUidList)
        }
    }

    fun getRoomTabList():List<VoiceRoomTabInfo> {
        return cacheRoomTabList
    }

    // Merges gifts with the same giftId into one entry and sums their counts
    fun generateGiftList(giftCountMap :Map<Long, List<VoiceRoomGiftInfo>>?): List<VoiceRoomGiftInfo> {
        // Entries are matched by giftId. The first object seen for each giftId is itself put in
        // the result, and its allamount is overwritten. Example: {A:[g5 count 2], B:[g5 count 3,
        // g7 count 1]} gives [g5 allamount 5, g7 allamount 1]; a null map gives an empty list.
        val list = mutableListOf<VoiceRoomGiftInfo>()
        if(giftCountMap != null) {
            for ((toUser, giftlist) in giftCountMap) {
                for (giftInfo in giftlist) {
                    if (list.isEmpty()) {
                        giftInfo.allamount = giftInfo.count
                        list.add(giftInfo)
                    } else {
                        val sameGift = list.firstOrNull { giftInfo.giftId == it.giftId }
                        if (sameGift != null) {
                            sameGift.allamount += giftInfo.count
                        } else {
                            giftInfo.allamount = giftInfo.count
                            list.add(giftInfo)
                        }
                    }
                }
            }
        }
        return list
    }
}
