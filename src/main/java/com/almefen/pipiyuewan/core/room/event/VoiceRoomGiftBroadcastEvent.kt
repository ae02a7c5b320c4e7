/*
 * Carries the details of one gift broadcast: who sent it to whom, what gift and how many, the
 * target uids, an animation resource and optional per-uid gift lists. Equality and hashing are
 * written by hand so that the toUids array is compared by content.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo

data class VoiceRoomGiftBroadcastEvent(
    var nickFrom: String,
    var nickTo: String,
    var uidFrom: Long,
    var uidTo: Long,
    var giftName: String,
    var giftIcon: String,
    var giftNum: Int,
    var giftCombo: Int,
    var toUids: Array<Long>,
    var animationResUrl: String,
    var count: Int,
    var giftCountMap: Map<Long, List<VoiceRoomGiftInfo>>? = null,
    val sendGiftList: List<VoiceRoomGiftInfo>? = null
) {

    // giftCountMap and sendGiftList are left out of equality and hashing
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Needs the exact same runtime class, so a subclass never matches; a null other gives a
        // null class here and returns false.
        if (javaClass != other?.javaClass) return false

        other as VoiceRoomGiftBroadcastEvent

        if (nickFrom != other.nickFrom) return false
        if (nickTo != other.nickTo) return false
        if (uidFrom != other.uidFrom) return false
        if (uidTo != other.uidTo) return false
        if (giftName != other.giftName) return false
        if (giftIcon != other.giftIcon) return false
        if (giftNum != other.giftNum) return false
        if (giftCombo != other.giftCombo) return false
        // Arrays compare by reference under !=, so contentEquals lets two events built from
        // separate arrays of the same uids still match.
        if (!toUids.contentEquals(other.toUids)) return false
        if (animationResUrl != other.animationResUrl) return false
        return count == other.count
    }

    override fun hashCode(): Int {
        // Hashes the same fields that equals compares, so equal events get equal hashes; toUids
        // uses contentHashCode to agree with contentEquals.
        var result = nickFrom.hashCode()
        result = 31 * result + nickTo.hashCode()
        result = 31 * result + uidFrom.hashCode()
        result = 31 * result + uidTo.hashCode()
        result = 31 * result + giftName.hashCode()
        result = 31 * result + giftIcon.hashCode()
        result = 31 * result + giftNum
        result = 31 * result + giftCombo
        result = 31 * result + toUids.contentHashCode()
        result = 31 * result + animationResUrl.hashCode()
        result = 31 * result + count
        return result
    }
}
