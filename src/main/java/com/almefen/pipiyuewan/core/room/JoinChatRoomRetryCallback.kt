/*
 * Handles a chat room join started by the retry runnable. Success resets VoiceRoomCore's retry
 * counter to zero, and an error calls VoiceRoomCore.retryJoinChatRoom again.
 */
package com.almefen.pipiyuewan.core.room

import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient

internal class JoinChatRoomRetryCallback : RongIMClient.OperationCallback() {
    override fun onSuccess() {
        Logger.i("joinChatRoomSuccess")
        VoiceRoomCore.joinChatRoomRetryCount = 0
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        Logger.e(
            "joinChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}"
        )
        VoiceRoomCore.retryJoinChatRoom()
    }
}
