package com.almefen.pipiyuewan.core.room.bean

import android.support.annotation.Keep

/**
 * Mutable record of one room tab entry, with image, link, text, order index and a start and end
 * time. Every field defaults to zero or null.
 */
@Keep
class VoiceRoomTabInfo {
    var adType: Int = 0
    var createTime: Long = 0
    var endTime: Long = 0
    var groupId: Int = 0
    var id: Int = 0
    var img: String? = null
    var info: String? = null
    var link: String? = null
    var name: String? = null
    var orderIndex: Int = 0
    var startTime: Long = 0
}
