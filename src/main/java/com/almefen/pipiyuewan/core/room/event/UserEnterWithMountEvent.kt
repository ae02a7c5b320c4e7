/*
 * Pairs a non-null user nickname with a UserMountInfo; both properties are mutable and take part
 * in equality.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.bean.UserMountInfo

data class UserEnterWithMountEvent(
    var userNick: String,
    var mount: UserMountInfo
)
