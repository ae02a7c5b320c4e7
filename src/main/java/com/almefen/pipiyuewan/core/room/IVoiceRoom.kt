/*
 * Declares the contract for a voice room: querying room, seat, gift, theme, manager, decoration
 * and PK data, reading cached copies of that data, and acting on seats, chat locks and the user's
 * own seat state. Every query method returns nothing, while cached room info, seat info, PK info,
 * messages, gifts and the last gift broadcast are read through separate getCache accessors. Mic
 * decoration editing combines a mode flag, per-seat decoration ids, seat and host logo positions,
 * and a save call.
 */
package com.almefen.pipiyuewan.core.room

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatRightInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftBroadcastEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage

/**
 * 语音房间的主要接口
 */
interface IVoiceRoom {

    // ================ 房间 ================

    fun queryRoomMicDecorationList()

    fun queryRoomMicExpressionList()

    /**
     * 异步查询指定房间号的房间信息
     *
     * @param roomId 房间号
     */
    fun queryRoomInfoAsync(roomId: String?)

    /**
     * 异步查询指定房间号的房间麦位信息
     *
     * @param roomId 房间号
     */
    fun queryRoomSeatInfoAsync(roomId: String?)

    /**
     * [getCurrentPkInfo] 获取PK信息
     */
    fun getCurrentPkInfo()

    /**
     * [saveRoomMessage] 保存房间消息
     */
    fun saveRoomMessage(msgs: List<ChannelMessage>)

    /**
     * 异步查询指定房间号的房间在线用户数
     *
     * @param roomId 房间号
     */
    fun queryRoomOnlineUserNum(roomId: String?)

    /**
     * 查询礼物列表
     */
    fun queryGiftList()

    /**
     * 查询房间主题列表
     */
    fun queryRoomThemeList()

    /**
     * 请求房间管理员列表
     */
    fun queryRoomManagerList()

    // ================ 麦位 ================

    /**
     * [getRoomId] 获取房间号
     */
    fun getRoomId(): Int

    fun isJoinRoom(): Boolean

    val isInMicDecorationEditMode: Boolean

    /**
     * Returns two gift lists together as a pair, and the pair as a whole is nullable rather than
     * either list.
     */
    fun getCacheGiftList(): Pair<List<VoiceRoomGiftInfo>, List<VoiceRoomGiftInfo>>?

    fun setIsInMicDecorationEditMode(flag: Boolean)

    /**
     * Pairs a seat index with a decoration id and sits beside the isInMicDecorationEditMode flag
     * and saveMicDecoration.
     */
    fun setEditMicDecorationInfo(index: Int, id: Int)

    fun setHostLogoPosition(position: IntArray)

    /**
     * Seat positions are plain IntArray values keyed by the same seat index that setSeatPosition
     * writes.
     */
    fun getSeatPosition(index: Int): IntArray

    fun setSeatPosition(index: Int, position: IntArray)

    fun saveMicDecoration()

    fun getHostLogoPosition(): IntArray

    /**
     * [getCachePkInfo] 获取缓存的PK数据
     */
    val cachePkInfo: VoiceRoomPkInfo?

    fun getCacheRoomInfo(): VoiceRoomInfo?

    fun getCacheRoomSeatInfo(): VoiceRoomSeatInfo?

    fun getCacheRoomMessage(): List<ChannelMessage>

    fun getCacheLeastGiftBroEvent(): VoiceRoomGiftBroadcastEvent?

    /**
     * [playSelfEnterNoticeIfNeed] 当自己进入房间时播放欢迎信息
     */
    fun playSelfEnterNoticeIfNeed()

    /**
     * [setCacheRoomInfo] 设置缓存的房间信息
     */
    fun setCacheRoomInfo(roomInfo: VoiceRoomInfo)

    fun isUserInSeat(uid: Long): Boolean

    /**
     * 判断我是否在麦位上
     */
    val isMyInSeat: Boolean

    /**
     * 我上麦或下麦
     */
    fun setMyIsInSeat(status: Boolean, index: Int, hasMicRight: Boolean)

    /**
     * Returns a Long, the same type as the uid parameters of isUserInSeat, takeSeat and leaveSeat.
     */
    fun getRoomOwId(): Long

    fun getSeatRightInfo(index: Int): VoiceRoomSeatRightInfo?

    // ================ 座位 ================

    fun getMySeatIndex(): Int

    fun setMyNoticeContent(content: String?)

    /**
     * [getChatLockTime] 获取禁言时间
     */
    fun getChatLockTime(): Int

    fun isChatLock(): Boolean

    /**
     * takeSeat and leaveSeat share the same parameters and report through a RestRequestCallback,
     * unlike owTakeOffSeat, blockSeat and muteSeatMic, which take a seat index and return nothing.
     */
    fun takeSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback)

    /**
     * 房主执行下麦操作
     *
     * @param index 麦位号
     */
    fun owTakeOffSeat(index: Int)

    fun owTakeOffRoom(uid: Long)

    fun leaveSeat(uid: Long, index: Int, roomId: String?, callback: RestRequestCallback)

    fun blockSeat(index: Int, isBlock: Boolean)

    fun muteSeatMic(index: Int, mute: Boolean)

    /**
     * 发送麦上表情消息
     */
    fun sendMicExpression(iconId: Int)

    /**
     * 当前房间号
     */
    fun getCurrentRoomId(): String?

    fun getUserSeatIndex(uid: Long): Int

    fun setRoomThemeId(themeId: Int)

    fun queryPackageGiftList()

    /**
     * [isRoomManager] 判断用户是否是本房间的管理员
     *
     * @return true 是本房间管理，false 否
     */
    fun isRoomManager(uid: Long): Boolean

    /**
     * The room id is non-null here, while leaveRoom accepts a null room id; both accept a null
     * uid.
     */
    fun joinRoom(roomId: String, uid: Long?)

    fun leaveRoom(roomId: String?, uid: Long?)

    fun switchMusic(index: Int, isOpen: Boolean)
}
