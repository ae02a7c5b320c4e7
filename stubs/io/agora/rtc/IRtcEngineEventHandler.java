/*
 * Stand-in for the event handler of the Agora RTC SDK (io.agora.rtc): the callbacks the plain
 * RtcEngine stand-in beside this file makes, all on the main thread. Override what is needed.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker's volume in a volume indication; uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        /** 0 (silent) .. 255 (loudest) */
        public int volume;

        public AudioVolumeInfo(int uid, int volume) {
            this.uid = uid;
            this.volume = volume;
        }
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onClientRoleChanged(int oldRole, int newRole) {
    }

    public void onError(int err) {
    }

    /** Every interval given to enableAudioVolumeIndication while in a channel. */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    /** state: Constants.MEDIA_AUDIO_MIXING_STATE_*, reason: Constants.MEDIA_AUDIO_MIXING_REASON_*. */
    public void onAudioMixingStateChanged(int state, int reason) {
    }

    /** The mixing file has played all its loops. */
    public void onAudioMixingFinished() {
    }
}
