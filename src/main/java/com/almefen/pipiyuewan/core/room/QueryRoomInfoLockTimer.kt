/*
 * Lowers VoiceRoomCore.chatLockTimeInSeconds by one on each tick and sets it to zero at finish, so
 * it always ends at zero whatever its starting value.
 */
package com.almefen.pipiyuewan.core.room

import com.almefen.pipiyuewan.widgt.CountDownTimer

internal class QueryRoomInfoLockTimer(
    private val outer: QueryRoomInfoAsyncCallback,
    millisInFuture: Long,
    countDownInterval: Long
): CountDownTimer(millisInFuture, countDownInterval){

    override fun onTick(tick: Long) {
        VoiceRoomCore.chatLockTimeInSeconds--
    }

    override fun onFinish() {
        VoiceRoomCore.chatLockTimeInSeconds = 0
    }
}
