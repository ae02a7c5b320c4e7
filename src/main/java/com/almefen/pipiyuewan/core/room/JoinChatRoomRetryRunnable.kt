/*
 * Makes one chat room rejoin attempt for the current room, and counts the attempt before it calls
 * joinChatRoom.
 */
package com.almefen.pipiyuewan.core.room

import io.rong.imkit.RongIM

internal object JoinChatRoomRetryRunnable: Runnable {
    override fun run() {
        VoiceRoomCore.joinChatRoomRetryCount ++
        RongIM.getInstance().joinChatRoom(
            VoiceRoomCore.currentRoomId, -1, JoinChatRoomRetryCallback()
        )
    }
}
