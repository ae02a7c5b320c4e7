/*
 * Shows a floating control panel for the room's background music, with a full control area and a
 * collapsed mini mode whose icon spins while mixing plays. Playback and volume calls go to
 * AgoraChannelCore and BgMusicCore, and the panel reads their start and pause state to pick icons
 * and decide whether to animate. It receives current-track changes over EventBus while attached.
 * Callers drive it with showOrUpdateMusicInfo and hide. Mini and full modes are switched by
 * toggling the mini background, the spinning icon and the control area together.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomBgMusicState
import com.almefen.pipiyuewan.core.room.event.CurrentPlayingMusicChangeEvent
import com.almefen.pipiyuewan.util.ActivityUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BgMusicPlayControlPanel @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "BgMusicPlayControl"
    }

    /**
     * Holds the running rotation animator so it can be cancelled before a new one starts and when
     * the panel is hidden, paused or detached.
     */
    private var miusicIconAnimation: ObjectAnimator? = null

    private val onPlayVolumeChangeListener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            Log.d(TAG, "onProgressChanged progress=$progress")
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            Log.d(TAG, "onStartTrackingTouch")
        }

        // Volume goes to the mixer only when the drag ends, so a drag from 20 to 80 makes one call
        // with 80; progress changes during the drag are only logged.
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            var currentProgress = seekBar?.progress
            Log.i(TAG, "onStopTrackingTouch currentProgress=$currentProgress")
            AgoraChannelCore.adjustAudioMixingVolume(currentProgress!!)
        }
    }

    init {
        // Registering here, plus the isRegistered check on attach, keeps exactly one subscription
        // both on first attach and on reattach after a detach unregistered it.
        EventBus.getDefault().register(this)
        //初始化view and action
        LayoutInflater.from(context).inflate(R.layout.layout_bg_music_play_control, this, true).apply {
            // Collapses to mini mode; the icon starts spinning only if mixing is not paused.
            findViewById<ImageView>(R.id.iv_hide_control_panel)?.setOnClickListener {
                findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.GONE
                if (!AgoraChannelCore.isPauseAudioMixing()) {
                    playMusicIconAnimation()
                }
            }

            // Tapping the mini background expands back to the full control area.
            findViewById<ImageView>(R.id.mini_panel_bg)?.setOnClickListener {
                findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
                findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
            }

            findViewById<ImageView>(R.id.iv_goto_music_page)?.let {
                it.setOnClickListener {
                    ActivityUtil.gotoRoomMusicPage(context)
                }
            }
            findViewById<ImageView>(R.id.iv_music_play_status)?.let {
                it.setOnClickListener {
                    // 只有播放中才可以触发暂停和恢复操作, 否则当前没有播放音乐是无效的
                    if (AgoraChannelCore.isStartAudioMixing()) {
                        // The play/pause toggle acts only once mixing has started; before that,
                        // taps do nothing.
                        startOrPauseAudioMixing()
                    }
                }
            }
            findViewById<ImageView>(R.id.iv_play_next_music)?.let {
                it.setOnClickListener {
                    playNextMusic()
                }
            }
            findViewById<AppCompatSeekBar>(R.id.music_playing_volume_seekbar)?.setOnSeekBarChangeListener(
                onPlayVolumeChangeListener
            )
            findViewById<ImageView>(R.id.iv_button_close_music)?.let {
                it.setOnClickListener {
                    // Stops playback and hides the whole panel.
                    BgMusicCore.stopPlayMusic()
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // On reattach, spinning resumes only when the panel is in mini mode and mixing is not
        // paused.
        if (findViewById<ImageView>(R.id.iv_music_playing)?.visibility == View.VISIBLE
            && !AgoraChannelCore.isPauseAudioMixing()) {
            playMusicIconAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is cancelled so nothing keeps rotating the icon while the panel is off the
        // window.
        stopMusicIconAnimation()
        EventBus.getDefault().unregister(this)
    }

    fun hide() {
        // Resets to the default full layout while hidden, with the spin stopped and its angle
        // reset.
        visibility = View.GONE //设置为默认状态
        stopMusicIconAnimation()
        findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentPlayingMusicChangeEvent(event: CurrentPlayingMusicChangeEvent) {
        // A null track leaves the shown name unchanged, while updateMusicInfo clears it.
        if (event.currentPlayingMusic != null) {
            findViewById<TextView>(R.id.tv_playing_music_name)?.text = event.currentPlayingMusic?.musicName
        }
    }

    fun showOrUpdateMusicInfo(currentPlayingMusicInfo: VoiceRoomBgMusicInfo?) {
        // The mode is reset only when the panel was gone; if it is already visible, the current
        // mini or full mode is kept and only the contents refresh.
        if (visibility == View.GONE) {
            // 使显示状态，并且设置为默认状态
            visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mini_panel_bg)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_music_playing)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_music_control_area)?.visibility = View.VISIBLE
        }
        // The seek bar is re-synced to the mixer's volume on every call, so it reflects volume set
        // elsewhere.
        findViewById<AppCompatSeekBar>(R.id.music_playing_volume_seekbar)?.progress =
            AgoraChannelCore.getCurrentAudioMixingVolume()
        updateMusicInfo(currentPlayingMusicInfo)
    }

    /**
     * 展示一个开始的音乐播放图标动画
     */
    private fun playMusicIconAnimation() {
        // Cancelling first ensures at most one animator drives the icon.
        stopMusicIconAnimation()
        miusicIconAnimation = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.iv_music_playing), View.ROTATION, 0f, 360f).apply {
            // With linear speed, restart and infinite repeat, the icon makes one full turn every
            // 5000 ms, for example 90 degrees after 1250 ms.
            duration = 5000   //5秒钟一圈
            interpolator = LinearInterpolator()
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }

    /**
     * 停止当前播放动画
     */
    private fun stopMusicIconAnimation() {
        miusicIconAnimation?.cancel()
        // cancel leaves the view at whatever angle it reached, so the rotation is set back to
        // zero.
        findViewById<ImageView>(R.id.iv_music_playing)?.setRotation(0f)
    }

    private fun playNextMusic() {
        BgMusicCore.playNextMusic()
        // The button shows the playing icon as soon as the next track is requested.
        findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_playing)
    }

    /**
     * 暂停或恢复当前的混音播放
     */
    private fun startOrPauseAudioMixing() {
        // The branch follows the mixer's pause state, not the icon currently shown.
        if (AgoraChannelCore.isPauseAudioMixing()) { //暂停 -> 播放
            AgoraChannelCore.resumeAudioMixing()
            findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_playing)
        } else {  //播放 -> 暂停
            // On pause, the current entry is marked downloaded-ready-to-play and the spin stops;
            // the resume branch only changes the icon.
            AgoraChannelCore.pauseAudioMixing()
            // 暂停当前歌曲
            BgMusicCore.getCurrentPlayingMusicInfo()?.musicState = VoiceRoomBgMusicState.STATE_DOWNLOADED_READY_TO_PLAY
            stopMusicIconAnimation()
            findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(R.drawable.icon_music_play_status_not_play)
        }
    }

    /**
     * A null musicInfo clears the name. The icon shows not-play while mixing is paused and playing
     * otherwise.
     */
    private fun updateMusicInfo(musicInfo: VoiceRoomBgMusicInfo?) {
        // 刷新当前音乐名称
        findViewById<TextView>(R.id.tv_playing_music_name)?.text = musicInfo?.musicName
        // 刷新当前音乐按键状态
        findViewById<ImageView>(R.id.iv_music_play_status)?.setImageResource(
            if (AgoraChannelCore.isPauseAudioMixing())
                R.drawable.icon_music_play_status_not_play //显示播放按钮
            else
                R.drawable.icon_music_play_status_playing //显示暂停按钮
        )
    }

}
