/*
 * Carries a query result code, its page number and a possibly null MyInviteUserInfo list.
 */
package com.almefen.pipiyuewan.core.event

import com.almefen.pipiyuewan.bean.MyInviteUserInfo

data class QueryMyInvitationsListEvent(
    var result: Int,
    var pageNo: Int,
    var myInviteUserList: List<MyInviteUserInfo>?
)
