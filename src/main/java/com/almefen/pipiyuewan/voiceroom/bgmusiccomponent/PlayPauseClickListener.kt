/*
 * Toggles background-music mixing in AgoraChannelCore, resuming it when paused and pausing it
 * otherwise.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.view.View
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore

/**
 * One shared instance serves as the panel's play button listener.
 */
internal object PlayPauseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (AgoraChannelCore.isPauseAudioMixing()) {
            AgoraChannelCore.resumeAudioMixing()
        } else {
            AgoraChannelCore.pauseAudioMixing()
        }
    }
}
