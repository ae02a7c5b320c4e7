/*
 * Wraps a single Agora RtcEngine in a process-wide object; initAgora must run first, and until
 * then engine calls are skipped by null checks while the getters fall back to false or 0. Most
 * state fields change only when the engine call returns ERR_OK; leaveChannel, stopAudioMixing and
 * enableLocalAudio set theirs unconditionally. Engine callbacks record the local uid and the
 * mixing state and forward join, volume and mixing changes to EventBus.
 */
package com.almefen.pipiyuewan.core.agora.channel

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.bean.RoomAudioSpeakerInfo
import com.almefen.pipiyuewan.core.agora.event.AudioMixingPauseEvent
import com.almefen.pipiyuewan.core.agora.event.AudioMixingStartEvent
import com.almefen.pipiyuewan.core.agora.event.AudioMixingStopEvent
import com.almefen.pipiyuewan.core.agora.event.AudioVolumeIndicationEvent
import com.almefen.pipiyuewan.core.agora.event.JoinAgoraChannelSuccessEvent
import com.almefen.pipiyuewan.core.agora.event.MicStatusChangeEvent
import com.almefen.pipiyuewan.core.agora.event.RoomAudioMuteStatusChangeEvent
import com.almefen.pipiyuewan.core.agora.event.StopAudioMixingEvent
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.greenrobot.eventbus.EventBus

/**
 * The voice room's audio channel over the Agora RTC engine, one channel at a time: joins and
 * leaves a room's channel as a listener, switches to speaker on a seat, sets the outgoing volume,
 * mutes the room's audio and mixes background music into the channel. It posts the events the room
 * and music screens follow: mic status, room audio mute, speakers' volumes (keyed by uid) and the
 * mixing start, pause and stop.
 */
object AgoraChannelCore : IAgoraChannel {

    private const val TAG = "AgoraChannelCore"

    /** Speakers' volumes are reported this often (ms). */
    private const val VOLUME_INDICATION_INTERVAL = 500

    private var rtcEngine: RtcEngine? = null
    /**
     * Set once the engine accepts joinChannel and cleared by leaveChannel; isAgoraChannelValidate
     * and isMicOpen depend on it.
     */
    private var currentChannelId: String? = null
    /**
     * Taken from the uid passed to joinChannel, then replaced by the uid the engine reports on
     * join; used to rename the uid-0 entry in volume reports.
     */
    private var localUid = 0
    /**
     * Starts as audience, the role initAgora applies, so a joined user only listens until
     * setClientRole switches to broadcaster.
     */
    private var clientRole = Constants.CLIENT_ROLE_AUDIENCE
    private var localAudioEnabled = true
    private var recordingSignalVolume = 100
    /**
     * Tracked here so isStartAudioMixing and isPauseAudioMixing answer without asking the engine;
     * both the calls below and the engine's state callback set it.
     */
    private var audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED

    override var isUserMuteVoice = false

    /**
     * Only muteAllRemoteAudioStreams changes it, and only after the engine accepted the mute.
     */
    override var isMuteAllAudio = false
        private set

    /**
     * Example: a broadcaster who called enableLocalAudio(false) reads false, as does any user
     * after leaveChannel, because the channel id is then null.
     */
    override val isMicOpen: Boolean
        get() = isAgoraChannelValidate() && clientRole == Constants.CLIENT_ROLE_BROADCASTER && localAudioEnabled

    private val eventHandler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            Logger.i("$TAG joinChannel success: channel=$channel, uid=$uid")
            localUid = uid
            EventBus.getDefault().post(JoinAgoraChannelSuccessEvent(channel))
        }

        override fun onError(err: Int) {
            Logger.e("$TAG error $err")
        }

        // Each report builds a fresh map. For example, entries uid 0 at 120 and uid 5 at 30, with
        // localUid 42, give keys 42 and 5, and a speaker absent from a report is absent from its
        // event.
        override fun onAudioVolumeIndication(speakers: Array<AudioVolumeInfo>, totalVolume: Int) {
            val speakerMap = SparseArrayCompat<RoomAudioSpeakerInfo>()
            speakers.forEach {
                // The engine reports this user as uid 0.
                val uid = if (it.uid == 0) localUid else it.uid
                speakerMap.put(uid, RoomAudioSpeakerInfo(uid, it.volume))
            }
            EventBus.getDefault().post(AudioVolumeIndicationEvent(speakerMap))
        }

        // Any other state is kept locally as stopped but posts no event, so listeners keep the
        // last state they heard.
        override fun onAudioMixingStateChanged(state: Int, reason: Int) {
            when (state) {
                Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING -> {
                    audioMixingState = state
                    EventBus.getDefault().post(AudioMixingStartEvent())
                }
                Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED -> {
                    audioMixingState = state
                    EventBus.getDefault().post(AudioMixingPauseEvent())
                }
                Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED -> {
                    audioMixingState = state
                    EventBus.getDefault().post(AudioMixingStopEvent())
                }
                else -> {
                    audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED
                    Logger.e("$TAG audio mixing failed, reason=$reason")
                }
            }
        }
    }

    override fun initAgora(context: Context, appId: String) {
        try {
            // create can throw; on failure rtcEngine stays null and every engine call below is
            // skipped.
            rtcEngine = RtcEngine.create(context, appId, eventHandler)
            rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            rtcEngine?.setClientRole(clientRole)
            // Volume reports every VOLUME_INDICATION_INTERVAL ms, with a smoothing factor of 3,
            // arrive in onAudioVolumeIndication.
            rtcEngine?.enableAudioVolumeIndication(VOLUME_INDICATION_INTERVAL, 3, false)
        } catch (e: Exception) {
            rtcEngine = null
            Logger.e(e, "$TAG initAgora failed")
        }
    }

    override fun joinChannel(token: String?, channelId: String, extraData: String?, uid: Long?) {
        // With no engine, it returns the log call's Unit early, so no state changes.
        val engine = rtcEngine ?: return Logger.e("$TAG joinChannel before initAgora")
        // A null uid becomes 0, and the uid the engine then uses arrives in onJoinChannelSuccess.
        localUid = uid?.toInt() ?: 0
        // The channel id is stored when the call is accepted, before the join callback, so
        // isAgoraChannelValidate can be true while the join is still in progress.
        if (engine.joinChannel(token, channelId, extraData, localUid) == Constants.ERR_OK) {
            currentChannelId = channelId
        } else {
            Logger.e("$TAG joinChannel $channelId refused")
        }
    }

    override fun leaveChannel() {
        rtcEngine?.leaveChannel()
        currentChannelId = null
        // Resets the mixing state without waiting for the engine callback, so isStartAudioMixing
        // reads false right after leaving.
        audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED
    }

    override fun isAgoraChannelValidate(): Boolean {
        return rtcEngine != null && currentChannelId != null
    }

    @Deprecated("\u8a72\u65b9\u6cd5\u5df2\u555f\u7528")
    override fun enableLocalAudio(isEnable: Boolean) {
        rtcEngine?.enableLocalAudio(isEnable)
        // Unlike the role and volume setters, this records the flag and posts the mic event
        // whatever the engine does, even with no engine.
        localAudioEnabled = isEnable
        EventBus.getDefault().post(MicStatusChangeEvent(isMicOpen))
    }

    override fun isSpeakerphoneEnabled(): Boolean {
        return rtcEngine?.isSpeakerphoneEnabled ?: false
    }

    override fun setEnableSpeakerphone(enable: Boolean) {
        rtcEngine?.setEnableSpeakerphone(enable)
    }

    override fun setClientRole(role: Int) {
        // A null engine yields null, which is not ERR_OK, so the role and the event change only on
        // success.
        if (rtcEngine?.setClientRole(role) == Constants.ERR_OK) {
            clientRole = role
            EventBus.getDefault().post(MicStatusChangeEvent(isMicOpen))
        }
    }

    override fun setRecordingSignalVolume(volume: Int) {
        if (rtcEngine?.adjustRecordingSignalVolume(volume) == Constants.ERR_OK) {
            recordingSignalVolume = volume
            // isMicOpen does not depend on the volume, so this event reports the same open state
            // as before.
            EventBus.getDefault().post(MicStatusChangeEvent(isMicOpen))
        }
    }

    override fun getRecordingSignalVolume(): Int {
        return recordingSignalVolume
    }

    override fun muteAllRemoteAudioStreams(isMute: Boolean) {
        if (rtcEngine?.muteAllRemoteAudioStreams(isMute) == Constants.ERR_OK) {
            isMuteAllAudio = isMute
            EventBus.getDefault().post(RoomAudioMuteStatusChangeEvent(isMute))
        }
    }

    override fun setLocalVoicePitch(pitch: Double) {
        rtcEngine?.setLocalVoicePitch(pitch)
    }

    /**
     * Marks playing as soon as the engine accepts, ahead of the callback that posts
     * AudioMixingStartEvent.
     */
    override fun startAudioMixing(filePath: String, loopback: Boolean, replace: Boolean, cycle: Int) {
        if (rtcEngine?.startAudioMixing(filePath, loopback, replace, cycle) == Constants.ERR_OK) {
            audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING
        }
    }

    override fun stopAudioMixing() {
        rtcEngine?.stopAudioMixing()
        audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED
        // StopAudioMixingEvent is posted here, apart from the AudioMixingStopEvent the engine
        // callback posts, so a listener may receive both.
        EventBus.getDefault().post(StopAudioMixingEvent())
    }

    override fun pauseAudioMixing() {
        if (rtcEngine?.pauseAudioMixing() == Constants.ERR_OK) {
            audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED
        }
    }

    override fun resumeAudioMixing() {
        if (rtcEngine?.resumeAudioMixing() == Constants.ERR_OK) {
            audioMixingState = Constants.MEDIA_AUDIO_MIXING_STATE_PLAYING
        }
    }

    override fun isPauseAudioMixing(): Boolean {
        return audioMixingState == Constants.MEDIA_AUDIO_MIXING_STATE_PAUSED
    }

    override fun isStartAudioMixing(): Boolean {
        // Paused counts as started, so this is true both while playing and while paused.
        return audioMixingState != Constants.MEDIA_AUDIO_MIXING_STATE_STOPPED
    }

    override fun adjustAudioMixingVolume(volume: Int) {
        rtcEngine?.adjustAudioMixingVolume(volume)
    }

    override fun getCurrentAudioMixingVolume(): Int {
        // With no engine, these getters return 0, the same as a real zero reading.
        return rtcEngine?.audioMixingVolume ?: 0
    }

    override fun getAudioMixingDuration(): Int {
        return rtcEngine?.audioMixingDuration ?: 0
    }

    override fun getAudioMixingCurrentPosition(): Int {
        return rtcEngine?.audioMixingCurrentPosition ?: 0
    }

    override fun setAudioMixingPosition(pos: Int) {
        rtcEngine?.setAudioMixingPosition(pos)
    }
}
