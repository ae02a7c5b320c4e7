/*
 * Mutable holder for one gift record: the gift, the amounts, and the sender, receiver and host.
 * Defaults of zero or null let a parser fill any subset of its fields.
 */
package com.almefen.pipiyuewan.core.room.bean

import android.support.annotation.Keep

import com.almefen.pipiyuewan.bean.User

@Keep
class VoiceRoomGiftRecordInfo {
    var amount: Int = 0
    var createTime: Long = 0
    var fromUid: Long = 0
    var fromUser: User? = null
    var gift: VoiceRoomGiftInfo? = null
    var giftId: Long = 0
    var giftRatio: Double = 0.0
    var giftType: Int = 0
    var givenId: Int = 0
    var hostUid: Long = 0
    var hostUser: User? = null
    var roomId: Long = 0
    var toUid: Long = 0
    var toUser: User? = null
    var total: Long = 0
}
