/*
 * Shows a panel for the background track mixed into the room audio: its name, a seek bar and
 * position labels in whole seconds, a play/pause button and a play-mode button. EventBus events
 * drive it. A change of current track shows or hides the panel, a mixing start rebuilds the
 * position display and starts a one-second ticker, and a pause freezes it. The seek bar, the
 * labels and the ticker share the bar's progress as the current second. Play mode is kept in
 * BgMusicCore and is only read and cycled here.
 */
package com.almefen.pipiyuewan.voiceroom.bgmusiccomponent

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatSeekBar
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.agora.event.AudioMixingPauseEvent
import com.almefen.pipiyuewan.core.agora.event.AudioMixingStartEvent
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.bean.MusicPlayMode
import com.almefen.pipiyuewan.core.room.event.CurrentPlayingMusicChangeEvent
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.widgt.CountDownTimer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CurrentPlayMusicControlPanel @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Ticker that advances the displayed position. Any running one is cancelled before a new one
     * is made, so at most one ticks at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    init {
        // Registering here lets the panel receive events before it is attached. onAttachedToWindow
        // checks isRegistered because EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_current_play_music_control, this, true)
        findViewById<AppCompatSeekBar>(R.id.music_play_position_seekbar)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.apply {
                    // Progress is in seconds but the mixing position is set in milliseconds, so
                    // dropping the thumb at 90 seeks to 90000.
                    AgoraChannelCore.setAudioMixingPosition(progress * 1000)
                    this@CurrentPlayMusicControlPanel.findViewById<TextView>(R.id.tv_music_current_position)?.text =
                        TimeUtils.secToTime(progress)
                }
            }
        })
        // The button only toggles mixing in the engine. Its icon is changed only by the pause and
        // start event handlers below.
        findViewById<ImageView>(R.id.iv_music_play_button)?.setOnClickListener(PlayPauseClickListener)

        findViewById<ImageView>(R.id.iv_music_play_mode)?.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Each click moves one step through DEFAULT, RANDOM, CIRCLE and back to DEFAULT,
                // storing the new mode in BgMusicCore and setting the matching icon.
                when (BgMusicCore.musicPlayMode) {
                    MusicPlayMode.DEFAULT -> {
                        BgMusicCore.musicPlayMode = MusicPlayMode.RANDOM
                        findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_random)
                        CommonToast.show("隨機播放")
                    }
                    MusicPlayMode.RANDOM -> {
                        BgMusicCore.musicPlayMode = MusicPlayMode.CIRCLE
                        findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_single)
                        CommonToast.show("單曲循環")
                    }
                    MusicPlayMode.CIRCLE -> {
                        BgMusicCore.musicPlayMode = MusicPlayMode.DEFAULT
                        findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_default)
                        CommonToast.show("列表循環")
                    }
                }
            }
        })
    }

    fun show() {
        visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_play_music_name)?.apply {
            // This is null when no track is current, which leaves the label empty.
            text = BgMusicCore.getCurrentPlayingMusicInfo()?.musicName
        }
        // Uses the same mode-to-icon mapping as the click handler, so a mode changed elsewhere
        // shows correctly when the panel reappears.
        when (BgMusicCore.musicPlayMode) {
            MusicPlayMode.DEFAULT -> {
                findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_default)
            }
            MusicPlayMode.RANDOM -> {
                findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_random)

            }
            MusicPlayMode.CIRCLE -> {
                findViewById<ImageView>(R.id.iv_music_play_mode)?.setImageResource(R.drawable.icon_music_play_mode_single)

            }
        }
    }

    fun hide() {
        visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCurrentPlayingMusicChangeEvent(event: CurrentPlayingMusicChangeEvent) {
        // A null track means there is nothing to show, so the panel collapses with GONE.
        if (null != event.currentPlayingMusic) {
            show()
        } else {
            hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingPauseEvent(event: AudioMixingPauseEvent) {
        findViewById<ImageView>(R.id.iv_music_play_button)?.apply {
            setImageResource(R.drawable.icon_music_pause_state)
        }
        // Stopping the ticker freezes the bar at the paused second. A later start event rebuilds
        // it from the engine's position.
        countDownTimer?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMixingStartEvent(event: AudioMixingStartEvent) {
        updatePlayStateInfo()
    }

    /**
     * Reads duration and position from the engine in milliseconds and truncates both to whole
     * seconds. For example, a 185999 ms track with 60400 ms played gives max 185, progress 60 and
     * a ticker length of (185 - 60) * 1000 = 125000 ms.
     */
    fun updatePlayStateInfo() {
        findViewById<ImageView>(R.id.iv_music_play_button)?.apply {
            setImageResource(R.drawable.icon_music_play_state)
        }
        val audioMixingDuration = (AgoraChannelCore.getAudioMixingDuration() / 1000)
        val currentPlayPosition = (AgoraChannelCore.getAudioMixingCurrentPosition() / 1000)

        findViewById<AppCompatSeekBar>(R.id.music_play_position_seekbar)?.apply {
            max = audioMixingDuration
        }
        findViewById<AppCompatSeekBar>(R.id.music_play_position_seekbar)?.apply {
            progress = currentPlayPosition
        }

        findViewById<TextView>(R.id.tv_music_total_duration)?.apply {
            text = TimeUtils.secToTime(audioMixingDuration)
        }
        findViewById<TextView>(R.id.tv_music_current_position)?.apply {
            text = TimeUtils.secToTime(currentPlayPosition)
        }
        // Cancelling first keeps a repeated start event from leaving an earlier ticker also
        // incrementing the bar.
        countDownTimer?.cancel()
        // Advances the seek bar and position label by one second per tick until the track ends
        countDownTimer = (object :
            CountDownTimer((((audioMixingDuration - currentPlayPosition)).toLong() * 1000), 1000) {
            override fun onFinish() {

            }

            override fun onTick(millisUntilFinished: Long) {
                if (millisUntilFinished > 0) {
                    val findViewById =
                        findViewById<AppCompatSeekBar>(R.id.music_play_position_seekbar)
                    // Each tick adds one to whatever the bar shows now, so after the user drops
                    // the thumb the count carries on from that second.
                    val currentPosition = findViewById?.progress ?: 0
                    findViewById<AppCompatSeekBar>(R.id.music_play_position_seekbar)?.apply {
                        progress = currentPosition + 1
                    }
                    findViewById<TextView>(R.id.tv_music_current_position)?.apply {
                        text = TimeUtils.secToTime((currentPosition + 1))
                    }
                }
            }
        })
        countDownTimer?.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Re-registers after a detach without registering a second time when the subscription from
        // init is still active.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregistering and cancelling the ticker stop event callbacks and tick updates from
        // touching a view that is off screen.
        EventBus.getDefault().unregister(this)
        countDownTimer?.cancel()
    }

}
