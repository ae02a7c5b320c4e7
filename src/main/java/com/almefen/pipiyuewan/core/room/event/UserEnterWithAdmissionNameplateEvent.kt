/*
 * Pairs a non-null user nickname with a UserAdmissionNameplateInfo; the generated equality and
 * copy() cover both fields.
 */
package com.almefen.pipiyuewan.core.room.event

import com.almefen.pipiyuewan.bean.UserAdmissionNameplateInfo

data class UserEnterWithAdmissionNameplateEvent(
    var userNick: String,
    var userAdmissionNameplateInfo: UserAdmissionNameplateInfo
)
