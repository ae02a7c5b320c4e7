/*
 * Stand-in for the constants of the Agora RTC SDK (io.agora.rtc). The served SDK needs native
 * Android libraries that can't load here, so RtcEngine beside this file is a plain stand-in;
 * these are the values it and the project's code use.
 */
package io.agora.rtc;

public class Constants {

    /** Channel profiles: everyone talks; or broadcasters talk and the audience listens (a voice room). */
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    /** A user who may send audio into the channel (on a seat). */
    public static final int CLIENT_ROLE_BROADCASTER = 1;
    /** A user who only listens. */
    public static final int CLIENT_ROLE_AUDIENCE = 2;

    /** Audio mixing states reported to IRtcEngineEventHandler.onAudioMixingStateChanged. */
    public static final int MEDIA_AUDIO_MIXING_STATE_PLAYING = 1;
    public static final int MEDIA_AUDIO_MIXING_STATE_PAUSED = 2;
    public static final int MEDIA_AUDIO_MIXING_STATE_STOPPED = 3;
    public static final int MEDIA_AUDIO_MIXING_STATE_FAILED = 4;

    /** Reasons given with a mixing state. */
    public static final int MEDIA_AUDIO_MIXING_REASON_OK = 0;
    public static final int MEDIA_AUDIO_MIXING_REASON_CAN_NOT_OPEN = 1;
    public static final int MEDIA_AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED = 2;
    public static final int MEDIA_AUDIO_MIXING_REASON_STOPPED_BY_USER = 3;

    /** Return codes of RtcEngine calls. */
    public static final int ERR_OK = 0;
    public static final int ERR_INVALID_ARGUMENT = -1;
    public static final int ERR_NOT_READY = -2;
    public static final int ERR_REFUSED = -3;
    public static final int ERR_NOT_INITIALIZED = -4;
}
