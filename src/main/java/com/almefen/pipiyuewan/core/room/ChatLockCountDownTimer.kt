/*
 * Counts down the chat-lock seconds kept on VoiceRoomCore, taking one off that shared counter on
 * each tick and doing nothing when finished.
 */
package com.almefen.pipiyuewan.core.room

import com.almefen.pipiyuewan.widgt.CountDownTimer

internal class ChatLockCountDownTimer(private val callback: QueryRoomInfoAsyncCallback, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    override fun onTick(millisUntilFinished: Long) {
        VoiceRoomCore.chatLockTimeInSeconds -= 1
    }

    override fun onFinish() {
    }
}
