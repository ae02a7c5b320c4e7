/*
 * Stand-in for the engine of the Agora RTC SDK (io.agora.rtc). The served SDK needs native
 * Android libraries that can't load here, so this is a plain engine that keeps the state a voice
 * room needs and makes the SDK's callbacks, on the main thread, with no audio going anywhere:
 * - create/destroy; join/leave a channel (onJoinChannelSuccess/onLeaveChannel, a uid of 0 gets
 *   one assigned); client role (onClientRoleChanged); mute the local stream or all remote ones;
 *   local audio on/off; speakerphone; recording volume (0..400); voice pitch (0.5..2.0).
 * - volume indication: every interval, onAudioVolumeIndication with the local user (uid 0). No
 *   microphone is captured here, so the local volume is what the channel would hear from this
 *   user: the playing mixing file scaled by its volume, when the user broadcasts it.
 * - audio mixing of a file: start/pause/resume/stop, position, duration, volume (0..100), with
 *   onAudioMixingStateChanged and onAudioMixingFinished driven by a timer that follows the
 *   file's real duration (read from the file's metadata, else estimated from its size at
 *   128 kbit/s) and its loop count (-1 = forever).
 */
package io.agora.rtc;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

public class RtcEngine {

    private static RtcEngine current;

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean destroyed;

    private int channelProfile = Constants.CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private String channel;
    private int uid;
    private long joinedAt;
    private boolean localAudioEnabled = true;
    private boolean localAudioMuted;
    private boolean remoteAudioMuted;
    private boolean speakerphone = true;
    private int recordingVolume = 100;
    private double voicePitch = 1.0;

    private int volumeInterval;
    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            reportVolume();
            if (volumeInterval > 0 && channel != null) {
                main.postDelayed(this, volumeInterval);
            }
        }
    };

    // audio mixing
    private String mixingPath;
    private boolean mixingLoopback;
    private int mixingLoopsLeft;
    private int mixingDuration;
    private int mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED;
    private int mixingVolume = 100;
    private int mixingPositionAtMark;
    private long mixingMark;
    private final Runnable mixingEnd = new Runnable() {
        @Override
        public void run() {
            onMixingLoopEnd();
        }
    };

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
    }

    /**
     * @return the engine; throws if the app id is empty or no handler is given
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || TextUtils.isEmpty(appId) || handler == null) {
            throw new IllegalArgumentException("context, app id and handler are needed");
        }
        if (current != null) {
            current.release();
        }
        current = new RtcEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                appId, handler);
        return current;
    }

    public static synchronized void destroy() {
        if (current != null) {
            current.release();
            current = null;
        }
    }

    private void release() {
        if (channel != null) {
            leaveChannel();
        }
        main.removeCallbacksAndMessages(null);
        destroyed = true;
    }

    public int setChannelProfile(int profile) {
        if (profile != Constants.CHANNEL_PROFILE_COMMUNICATION && profile != Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        channelProfile = profile;
        if (profile == Constants.CHANNEL_PROFILE_COMMUNICATION) {
            clientRole = Constants.CLIENT_ROLE_BROADCASTER;
        }
        return Constants.ERR_OK;
    }

    /**
     * @param uid 0 lets the engine pick one
     * @return 0, or an error when already in a channel or the channel name is empty
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (destroyed) {
            return Constants.ERR_NOT_INITIALIZED;
        }
        if (TextUtils.isEmpty(channelName)) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return Constants.ERR_REFUSED;
        }
        final int joinedUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        final String joined = channelName;
        final long start = SystemClock.elapsedRealtime();
        channel = channelName;
        this.uid = joinedUid;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (joined.equals(channel)) {
                    joinedAt = SystemClock.elapsedRealtime();
                    handler.onJoinChannelSuccess(joined, joinedUid, (int) (joinedAt - start));
                    startVolumeTicks();
                }
            }
        });
        return Constants.ERR_OK;
    }

    public int leaveChannel() {
        if (channel == null) {
            return Constants.ERR_OK;
        }
        if (mixingState != Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED) {
            stopAudioMixing();
        }
        channel = null;
        uid = 0;
        main.removeCallbacks(volumeTick);
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel();
            }
        });
        return Constants.ERR_OK;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        final int old = clientRole;
        clientRole = role;
        if (old != role && channel != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.onClientRoleChanged(old, role);
                }
            });
        }
        return Constants.ERR_OK;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return Constants.ERR_OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return Constants.ERR_OK;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return Constants.ERR_OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return Constants.ERR_OK;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    /** @param volume 0..400, 100 leaves the microphone as it is */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        return Constants.ERR_OK;
    }

    /** @param pitch 0.5..2.0, 1.0 leaves the voice as it is */
    public int setLocalVoicePitch(double pitch) {
        if (pitch < 0.5 || pitch > 2.0) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        voicePitch = pitch;
        return Constants.ERR_OK;
    }

    /**
     * @param interval ms between reports; 0 or less turns them off (at least 200 ms otherwise)
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        main.removeCallbacks(volumeTick);
        volumeInterval = interval <= 0 ? 0 : Math.max(200, interval);
        startVolumeTicks();
        return Constants.ERR_OK;
    }

    private void startVolumeTicks() {
        main.removeCallbacks(volumeTick);
        if (volumeInterval > 0 && channel != null && joinedAt > 0) {
            main.postDelayed(volumeTick, volumeInterval);
        }
    }

    private void reportVolume() {
        if (channel == null) {
            return;
        }
        int volume = 0;
        boolean sending = clientRole == Constants.CLIENT_ROLE_BROADCASTER && localAudioEnabled && !localAudioMuted;
        if (sending && !mixingLoopback && mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING) {
            volume = Math.min(255, mixingVolume * 255 / 100);
        }
        IRtcEngineEventHandler.AudioVolumeInfo[] speakers = {new IRtcEngineEventHandler.AudioVolumeInfo(0, volume)};
        handler.onAudioVolumeIndication(speakers, volume);
    }

    // ---- audio mixing ----

    /**
     * @param filePath a local audio file
     * @param loopback true: only this device hears it
     * @param replace  true: the file replaces the microphone
     * @param cycle    times to play, -1 for ever
     */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        if (destroyed) {
            return Constants.ERR_NOT_INITIALIZED;
        }
        if (cycle == 0 || cycle < -1) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        main.removeCallbacks(mixingEnd);
        File file = filePath == null ? null : new File(filePath);
        int duration = file != null && file.isFile() ? durationOf(file) : 0;
        if (duration <= 0) {
            mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED;
            mixingPath = null;
            postMixingState(Constants.MEDIA_AUDIO_MIXING_STATE_FAILED, Constants.MEDIA_AUDIO_MIXING_REASON_CAN_NOT_OPEN);
            return Constants.ERR_OK;
        }
        mixingPath = filePath;
        mixingLoopback = loopback;
        mixingLoopsLeft = cycle;
        mixingDuration = duration;
        mixingPositionAtMark = 0;
        mixingMark = SystemClock.uptimeMillis();
        mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING;
        main.postDelayed(mixingEnd, duration);
        postMixingState(Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING, Constants.MEDIA_AUDIO_MIXING_REASON_OK);
        return Constants.ERR_OK;
    }

    public int stopAudioMixing() {
        if (mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED) {
            return Constants.ERR_OK;
        }
        main.removeCallbacks(mixingEnd);
        mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED;
        mixingPath = null;
        mixingPositionAtMark = 0;
        postMixingState(Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED, Constants.MEDIA_AUDIO_MIXING_REASON_STOPPED_BY_USER);
        return Constants.ERR_OK;
    }

    public int pauseAudioMixing() {
        if (mixingState != Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING) {
            return Constants.ERR_NOT_READY;
        }
        mixingPositionAtMark = currentPosition();
        mixingMark = SystemClock.uptimeMillis();
        main.removeCallbacks(mixingEnd);
        mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED;
        postMixingState(Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED, Constants.MEDIA_AUDIO_MIXING_REASON_OK);
        return Constants.ERR_OK;
    }

    public int resumeAudioMixing() {
        if (mixingState != Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED) {
            return Constants.ERR_NOT_READY;
        }
        mixingMark = SystemClock.uptimeMillis();
        mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING;
        main.postDelayed(mixingEnd, mixingDuration - mixingPositionAtMark);
        postMixingState(Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING, Constants.MEDIA_AUDIO_MIXING_REASON_OK);
        return Constants.ERR_OK;
    }

    /** @return ms, or 0 when nothing is mixing */
    public int getAudioMixingDuration() {
        return mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED ? 0 : mixingDuration;
    }

    /** @return ms played of the current loop */
    public int getAudioMixingCurrentPosition() {
        return mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED ? 0 : currentPosition();
    }

    public int setAudioMixingPosition(int pos) {
        if (mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED) {
            return Constants.ERR_NOT_READY;
        }
        if (pos < 0 || pos > mixingDuration) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        mixingPositionAtMark = pos;
        mixingMark = SystemClock.uptimeMillis();
        if (mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING) {
            main.removeCallbacks(mixingEnd);
            main.postDelayed(mixingEnd, mixingDuration - pos);
        }
        return Constants.ERR_OK;
    }

    /** @param volume 0..100 */
    public int adjustAudioMixingVolume(int volume) {
        if (volume < 0 || volume > 100) {
            return Constants.ERR_INVALID_ARGUMENT;
        }
        mixingVolume = volume;
        return Constants.ERR_OK;
    }

    public int getAudioMixingVolume() {
        return mixingVolume;
    }

    private int currentPosition() {
        if (mixingState == Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING) {
            long played = SystemClock.uptimeMillis() - mixingMark;
            return (int) Math.min(mixingDuration, mixingPositionAtMark + played);
        }
        return mixingPositionAtMark;
    }

    private void onMixingLoopEnd() {
        if (mixingState != Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING) {
            return;
        }
        if (mixingLoopsLeft > 0) {
            mixingLoopsLeft--;
        }
        if (mixingLoopsLeft != 0) { // -1 plays for ever
            mixingPositionAtMark = 0;
            mixingMark = SystemClock.uptimeMillis();
            main.postDelayed(mixingEnd, mixingDuration);
            return;
        }
        mixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED;
        mixingPath = null;
        mixingPositionAtMark = 0;
        handler.onAudioMixingStateChanged(Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED,
                Constants.MEDIA_AUDIO_MIXING_REASON_ALL_LOOPS_COMPLETED);
        handler.onAudioMixingFinished();
    }

    private void postMixingState(final int state, final int reason) {
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onAudioMixingStateChanged(state, reason);
            }
        });
    }

    /** Duration in ms from the file's metadata, else from its size at 128 kbit/s. */
    private static int durationOf(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null && Long.parseLong(ms) > 0) {
                return (int) Math.min(Integer.MAX_VALUE, Long.parseLong(ms));
            }
        } catch (RuntimeException ignored) {
            // not readable as media: fall back to the size
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
        long bytes = file.length();
        return (int) Math.min(Integer.MAX_VALUE, bytes * 8L * 1000L / 128000L);
    }
}
