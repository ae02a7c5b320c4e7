package com.almefen.pipiyuewan.core.room.bean

import android.support.annotation.Keep

/**
 * Seat occupant with a default for every field, so it can be built empty. An index of -1 is the
 * default when no seat index is given.
 */
@Keep
data class VoiceRoomUserInfo(
        var uid: Long = 0,
        var nick: String = "",
        var avatar: String = "",
        var index: Int = -1,
        var aperture: Int = 0,
        var decoration: String = "",
        var isSelect: Boolean = false
){
    // Identity is the uid alone
    override fun equals(other: Any?): Boolean {
        return other is VoiceRoomUserInfo && uid == other.uid
    }

    override fun hashCode(): Int {
        // Hashes the uid's decimal string, so entries with equal uids get equal hashes, matching
        // equals. For example, two entries with uid 42 but different nicks count as one in a
        // HashSet.
        return uid.toString().hashCode()
    }
}
