package com.almefen.pipiyuewan.core.room.event

/**
 * Posted when the friend-request note is submitted: the target user's uid and the note (remark)
 * to send with the request.
 */
data class AddFriendCommitEvent(var targetUid: Long, var remark: String)
