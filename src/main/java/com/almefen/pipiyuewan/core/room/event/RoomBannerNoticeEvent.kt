/*
 * Groups the banner title, display time and two resource URLs; every field is nullable, so readers
 * must handle missing values.
 */
package com.almefen.pipiyuewan.core.room.event

data class RoomBannerNoticeEvent(
    var title: String?,
    var showTime: Int?,
    var bannerBgResUrl: String?,
    var animationResUrl: String?
)
