/*
 * A compound view that shows one of four states for a background-music track (download,
 * downloading with progress, play or playing) and turns taps into download, play and pause calls
 * on BgMusicCore and AgoraChannelCore. setMusicInfo must be called first, because every click
 * handler and event handler does nothing until a track is held. Download progress and completion
 * arrive as EventBus events on the main thread and are matched to the held track by musicId, so
 * many buttons can share one bus. The view registers with EventBus when it is built, unregisters
 * on detach and registers again on reattach.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState
import com.almefen.pipiyuewan.core.room.event.MusicDownloadCompletedEvent
import com.almefen.pipiyuewan.core.room.event.MusicDownloadProgressEvent
import com.almefen.pipiyuewan.core.room.event.MusicStopPlayEvent

import kotlinx.android.synthetic.main.layout_music_op_button.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicOpButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int= 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Attaching the inflated layout to this FrameLayout lets the synthetic view properties
        // below resolve to its children.
        LayoutInflater.from(context).inflate(R.layout.layout_music_op_button, this, true)
        music_download_progress?.progress = 0
        iv_button_download?.setOnClickListener {
            downloadMusic()
        }
        fl_button_play?.setOnClickListener {
            playMusic()
        }
        fl_button_playing?.setOnClickListener {
            stopPlayMusic()
        }
        // Registering when the view is built means events reach it before it is attached to a
        // window.
        EventBus.getDefault().register(this)
    }

    /**
     * The track this button controls is null until setMusicInfo is called, and every action below
     * is skipped while it is null.
     */
    private var musicInfo: VoiceRoomBgMusicInfo? = null

    /**
     * Marks the held track ready to play and pauses mixing instead of stopping it, so a later
     * playMusic can resume from the same position.
     */
    private fun stopPlayMusic() {
        musicInfo?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
        AgoraChannelCore.pauseAudioMixing()
        iv_button_download?.visibility = View.GONE
        fl_button_play?.visibility = View.VISIBLE
        fl_music_downloading?.visibility = View.GONE
        fl_button_playing?.visibility = View.GONE
    }

    private fun playMusic() {
        // Acts only when a track is held, and shows the playing panel straight away without
        // waiting for any event.
        if (musicInfo != null) {
            // Resume a paused track instead of restarting it
            if(BgMusicCore.isMusicPlaying(musicInfo!!)){
                AgoraChannelCore.resumeAudioMixing()
            }else{
                BgMusicCore.playMusic(musicInfo!!)
            }
            iv_button_download?.visibility = View.GONE
            fl_button_play?.visibility = View.GONE
            fl_music_downloading?.visibility = View.GONE
            fl_button_playing?.visibility = View.VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The isRegistered check prevents a second registration on the first attach, since init
        // has already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach no events reach this view until it is attached again.
        EventBus.getDefault().unregister(this)
    }

    private fun downloadMusic() {
        if (musicInfo != null) {
            // Progress is reset to 0 so an earlier download's value is not shown, and the
            // downloading panel appears before BgMusicCore is asked to start.
            music_download_progress?.progress = 0
            iv_button_download?.visibility = View.GONE
            fl_button_play?.visibility = View.GONE
            fl_music_downloading?.visibility = View.VISIBLE
            BgMusicCore.startDownloadMusic(musicInfo!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicDownloadProgressEvent(event: MusicDownloadProgressEvent) {
        // Every button on the bus receives every event, so events for other tracks are ignored
        // here.
        if (musicInfo != null && event.musicId == musicInfo!!.musicId) {
            music_download_progress?.progress = event.progress
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicDownloadCompletedEvent(event: MusicDownloadCompletedEvent) {
        if (musicInfo != null && event.musicId == musicInfo!!.musicId) {
            // Switches from the downloading panel to the play button without changing the held
            // track's musicState.
            iv_button_download?.visibility = View.GONE
            fl_button_play?.visibility = View.VISIBLE
            fl_music_downloading?.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicPlayStopEvent(event: MusicStopPlayEvent) {
        if (musicInfo != null && event.musicInfo.musicId == musicInfo!!.musicId) {
            // Replaces the held track with the one carried by the event and redraws from its
            // state.
            setMusicInfo(event.musicInfo)
        }
    }

    fun setMusicInfo(musicInfo: VoiceRoomBgMusicInfo) {
        this.musicInfo = musicInfo
        // Exactly one of the four panels ends up visible for each state. For example,
        // STATE_DOWNLOADING shows only fl_music_downloading.
        when(musicInfo.musicState){
            VoiceRoomBgMusicState.STATE_NOT_DOWNLOAD->{
                iv_button_download?.visibility = View.VISIBLE
                fl_button_play?.visibility = View.GONE
                fl_music_downloading?.visibility = View.GONE
                fl_button_playing?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY->{
                iv_button_download?.visibility = View.GONE
                fl_button_play?.visibility = View.VISIBLE
                fl_music_downloading?.visibility = View.GONE
                fl_button_playing?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_DOWNLOADING->{
                iv_button_download?.visibility = View.GONE
                fl_button_play?.visibility = View.GONE
                fl_music_downloading?.visibility = View.VISIBLE
                fl_button_playing?.visibility = View.GONE
            }
            VoiceRoomBgMusicState.STATE_PLAYING->{
                iv_button_download?.visibility = View.GONE
                fl_button_play?.visibility = View.GONE
                fl_music_downloading?.visibility = View.GONE
                fl_button_playing?.visibility = View.VISIBLE
            }
            else->{
                // Any other state falls back to the download button, as with STATE_NOT_DOWNLOAD.
                iv_button_download?.visibility = View.VISIBLE
                fl_button_play?.visibility = View.GONE
                fl_music_downloading?.visibility = View.GONE
                fl_button_playing?.visibility = View.GONE
            }
        }
    }
}
