/*
 * Holds private request paths for profile actions as format templates; callers fill each %d with a
 * user id, and the friend-request template takes the %s remark before the id.
 */
package com.almefen.pipiyuewan.presenter

private const val TAG = "ProfilePresenter"
private const val FOLLOW_ACTION = "follow/follow?toUid=%d"
private const val UNFOLLOW_ACTION = "follow/unfollow?toUid=%d"
private const val ADD_BLACK_ACTION = "user/addToBlacklist?blockId=%d"
private const val DEL_BLACK_ACTION = "user/removeFromBlacklist?blockId=%d"
private const val ADD_FRIEND_ACTION = "friend/addFriendApply?remark=%s&toUid=%d"
private const val DEL_FRIEND_ACTION = "friend/deleteFriend?toUid=%d"
private const val PARAM = "user/userDetailInfo?targetUid=%d&withAlbum=true"
private const val SAVE_ACTION = "user/userEdit?"
