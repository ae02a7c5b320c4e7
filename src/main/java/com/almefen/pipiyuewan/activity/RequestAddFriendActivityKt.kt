/*
 * Holds the relative URL templates that the friend-request screen fills with String.format.
 */
package com.almefen.pipiyuewan.activity

val PARAM = "friend/myFriendApplies?pageNo=%d"
val PARAM_ACTION = "friend/updateApplyStatus?id=%s&accept=%s"
