/*
 * Logs the result of quitting the chat room; neither success nor an error changes state or
 * triggers a retry.
 */
package com.almefen.pipiyuewan.core.room

import com.orhanobut.logger.Logger
import io.rong.imlib.RongIMClient

internal class LeaveRoomChatCallback : RongIMClient.OperationCallback() {
    override fun onSuccess() {
        Logger.i("quitChatRoomSuccess")
    }

    override fun onError(errorCode: RongIMClient.ErrorCode?) {
        Logger.e(
            "quitChatRoomError: code=${errorCode?.value}, message=${errorCode?.message}"
        )
    }
}
