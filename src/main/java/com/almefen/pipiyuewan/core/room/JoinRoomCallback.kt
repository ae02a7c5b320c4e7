/*
 * Handles a chat room join. Success is only logged, and an error goes to
 * VoiceRoomCore.retryJoinChatRoom; unlike the retry callback, this one never touches the retry
 * counter.
 */
package com.almefen.pipiyuewan.core.room

import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient

internal class JoinRoomCallback : RongIMClient.OperationCallback() {
    override fun onSuccess() {
        Logger.i("joinChatRoomSuccess")
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        Logger.e(
            "joinChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}"
        )
        VoiceRoomCore.retryJoinChatRoom()
    }
}
