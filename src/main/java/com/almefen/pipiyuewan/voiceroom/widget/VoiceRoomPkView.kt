/*
 * Shows a voice-room PK (contest) panel in two forms, a small mini bar and a large max panel, and
 * drives both from EventBus events. An info event starts the PK on first arrival, restarts the
 * second-by-second countdown when the PK id changes, and refreshes names, scores, avatars and
 * progress bars from the cached PK info. A stop event cancels the timers, opens the max panel with
 * win/draw/fail icons, and hides it again after six seconds. The fields showState, isInPk and
 * isBottomExtensionShow together decide whether the mini bar may be visible. The view registers
 * with EventBus when built and unregisters when detached from the window.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.AppExecutors
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPkInfoUpdateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPkStopEvent
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.CountDownTimer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registration happens in init, so every constructed instance stays subscribed until
 * onDetachedFromWindow runs.
 */
class VoiceRoomPkView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context,
    attrs,
    defStyleAttr
) {

    /**
     * Set to 1 only by tapping the mini bar, and back to 0 by closing the max panel or by the
     * delayed result hide.
     */
    private var showState = 0 //0-mini  1-max
    /**
     * True from the first non-null info event until a stop event; the close button and bottom-area
     * changes show the mini bar only while this is true.
     */
    private var isInPk = false
    /**
     * Seconds shown in the max panel; startCountdown sets it and each tick of the main timer
     * lowers it by one.
     */
    private var pkLeftSeconds = 0
    private var pkCountDownTimer: CountDownTimer? = null
    /**
     * Drives the last-ten-seconds overlay; null means no overlay countdown is running, which lets
     * the main timer start a new one.
     */
    private var pkCountdownTimerMini: CountDownTimer? = null
    /**
     * Only its id is compared, to tell a new PK from a score update of the current one.
     */
    private var currentPkInfo: VoiceRoomPkInfo? = null
    private var isBottomExtensionShow = false

    init {
        // Attaching to this layout lets every later findViewById call reach the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_voice_room_pk_view, this, true)
        EventBus.getDefault().register(this)
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.setOnClickListener {
            hidePkMiniView()
            showPkMaxView()
            showState = 1
        }
        // After a PK has stopped, closing leaves neither panel visible, because isInPk is false.
        findViewById<ImageView>(R.id.iv_max_view_close)?.setOnClickListener {
            hidePkMaxView()
            if (isInPk) {
                showPkMiniView()
            }
            showState = 0
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBottomExtensionAreaShowStateChange(event: BottomExtensionAreaShowStateChangeEvent) {
        isBottomExtensionShow = event.isShow
        // Only the mini form during a PK reacts; the max panel is left as it is.
        if (isInPk && showState == 0) {
            if (isBottomExtensionShow) {
                hidePkMiniView()
            } else {
                showPkMiniView()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkInfoEvent(event: VoiceRoomPkInfoUpdateEvent) {
        val pkInfo = event.pkInfo
        if (pkInfo != null) {
            if (isInPk) {
                // The same id keeps the running timer, so score updates do not reset the
                // countdown; a new id restarts it.
                if (currentPkInfo?.id != pkInfo.id) {
                    currentPkInfo = pkInfo
                    startCountdown(pkInfo)
                }
                // Refreshes from VoiceRoomCore.cachePkInfo, not from the event's pkInfo.
                updatePkInfo()
            } else {
                isInPk = true
                currentPkInfo = pkInfo
                startCountdown(pkInfo)
                updatePkInfo()
                // The mini bar stays hidden while the bottom extension area is shown; the
                // bottom-area handler shows it later.
                if (!isBottomExtensionShow) {
                    showPkMiniView()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkStopEvent(event: VoiceRoomPkStopEvent) {
        hidePkMiniView()
        findViewById<View>(R.id.v_pk_time_countdown_bg)?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.visibility = View.GONE
        pkCountDownTimer?.cancel()
        // The overlay timer is also set to null so the next PK's countdown can start its overlay
        // at ten seconds.
        pkCountdownTimerMini?.cancel()
        pkCountdownTimerMini = null
        isInPk = false
        //显示大view结果
        showPkMaxView()
        // The scores from the stop event overwrite the large score texts set by updatePkInfo.
        showPkResult(event)
    }

    private fun showPkResult(event: VoiceRoomPkStopEvent) {
        findViewById<TextView>(R.id.tv_group_a_score_big)?.text = event.groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_big)?.text = event.groupBScore.toString()
        findViewById<TextView>(R.id.tv_pk_left_time)?.text = "已結束"
        // Equal scores give both sides the draw icon; otherwise the higher side wins, e.g. 3
        // against 5 marks A as fail and B as success.
        if (event.groupAScore == event.groupBScore) {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_draw)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_draw)
        } else if (event.groupAScore > event.groupBScore) {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_success)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_fail)
        } else {
            findViewById<ImageView>(R.id.iv_group_a_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_fail)
            findViewById<ImageView>(R.id.iv_group_b_pk_result)
                ?.setImageResource(R.drawable.icon_pk_result_success)
        }
        findViewById<ImageView>(R.id.iv_group_a_pk_result)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_group_b_pk_result)?.visibility = View.VISIBLE
        // After 6000 ms the max panel and both result icons are hidden and showState returns to 0;
        // the mini bar was already hidden when the stop event arrived.
        AppExecutors.getDefault().mainThreadIO().executeDelay({
            hidePkMaxView()
            showState = 0
            findViewById<ImageView>(R.id.iv_group_a_pk_result)?.visibility = View.GONE
            findViewById<ImageView>(R.id.iv_group_b_pk_result)?.visibility = View.GONE
        }, 6000L)
    }

    private fun hidePkMaxView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_max_view)?.visibility = View.GONE
    }

    private fun showPkMaxView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_max_view)?.visibility = View.VISIBLE
    }

    /**
     * Writes the number, then scales the text from 1 to 2 and back to 1 on both axes together,
     * over 200 ms.
     */
    private fun playCountdownAnimation(time: Long) {
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.text = time.toString()
        val animX = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_countdown_time), View.SCALE_X, 1f, 2f, 1f)
        val animY = ObjectAnimator.ofFloat(findViewById<TextView>(R.id.tv_pk_countdown_time), View.SCALE_Y, 1f, 2f, 1f)
        val animSet = AnimatorSet()
        animSet.playTogether(animX, animY)
        animSet.duration = 200
        animSet.interpolator = AccelerateDecelerateInterpolator()
        animSet.start()
    }

    /**
     * Cancels any running overlay timer before creating a 10000 ms timer with a 1000 ms step, then
     * shows the overlay background and text.
     */
    private fun startPkCountdownAnimation() {
        pkCountdownTimerMini?.cancel()
        pkCountdownTimerMini = object : CountDownTimer(10000L, 1000L) {
            override fun onTick(tick: Long) {
                // The number displayed is 10 minus the tick value that the timer passes in.
                playCountdownAnimation(10 - tick)
            }

            override fun onFinish() {
                // Clearing the field lets the main countdown start the overlay again.
                pkCountdownTimerMini = null
            }
        }
        findViewById<View>(R.id.v_pk_time_countdown_bg)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_pk_countdown_time)?.visibility = View.VISIBLE
        pkCountdownTimerMini?.start()
    }

    private fun startCountdown(pkInfo: VoiceRoomPkInfo) {
        // Starts one above leftSeconds because each tick decrements before displaying; e.g.
        // leftSeconds 30 gives 31 and a 31000 ms timer, and the first tick shows 30.
        pkLeftSeconds = pkInfo.leftSeconds + 1
        pkCountDownTimer?.cancel()
        pkCountDownTimer = object : CountDownTimer(1000L * pkLeftSeconds, 1000L) {
            override fun onTick(tick: Long) {
                pkLeftSeconds--
                if (pkLeftSeconds == 10 && pkCountdownTimerMini == null) {
                    startPkCountdownAnimation()
                }
                findViewById<TextView>(R.id.tv_pk_left_time)?.text = TimeUtils.secToTime(pkLeftSeconds)
            }

            override fun onFinish() {
                Logger.i("pkCountDown onFinish")
            }
        }
        pkCountDownTimer?.start()
    }

    private fun updatePkInfo() {
        // Nothing is updated while the cache is null.
        val pkInfo = VoiceRoomCore.cachePkInfo ?: return
        findViewById<TextView>(R.id.tv_pk_type)?.text =
            if (pkInfo.type == 1) "按人數進行投票" else "按鑽石數量進行投票"
        val groupAScore = pkInfo.groupAScore
        val groupBScore = pkInfo.groupBScore
        // Only the first user of each group supplies the name and avatar, so both user lists must
        // be non-empty here.
        findViewById<TextView>(R.id.tv_group_a_name_mini)?.text = pkInfo.groupAUsers[0].nick
        findViewById<TextView>(R.id.tv_group_b_name_mini)?.text = pkInfo.groupBUsers[0].nick
        findViewById<TextView>(R.id.tv_group_a_name_max)?.text = pkInfo.groupAUsers[0].nick
        findViewById<TextView>(R.id.tv_group_b_name_max)?.text = pkInfo.groupBUsers[0].nick
        findViewById<TextView>(R.id.tv_group_a_score_small)?.text = groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_small)?.text = groupBScore.toString()
        findViewById<TextView>(R.id.tv_group_a_score_big)?.text = groupAScore.toString()
        findViewById<TextView>(R.id.tv_group_b_score_big)?.text = groupBScore.toString()
        ImageUtil.loadImage(
            context,
            pkInfo.groupAUsers[0].avatar,
            R.mipmap.default_avatar,
            findViewById<CircleImageView>(R.id.iv_group_a_member_logo)
        )
        ImageUtil.loadImage(
            context,
            pkInfo.groupBUsers[0].avatar,
            R.mipmap.default_avatar,
            findViewById<CircleImageView>(R.id.iv_group_b_member_logo)
        )
        val pkPercent = getPkProgressRatio(groupAScore, groupBScore)
        updateProgressBarMini(pkPercent)
        updateProgressBarMax(pkPercent)
    }

    /**
     * Splits a 230 dp bar between A and B, with A clamped between 5% and 95% of the width; e.g.
     * 460 px gives limits 437 and 23, so ratio 0.98 becomes 450, then 437 for A and 23 for B.
     */
    private fun updateProgressBarMax(pkRatio: Pair<Float, Float>) {
        val maxWidth = PixelUtil.dp2Px(context, 230f)
        val aMaxWidth = (maxWidth * 0.95f).toInt()
        val aMinWidth = (maxWidth - aMaxWidth)
        var aWidth = (maxWidth * pkRatio.first).toInt()
        if (aWidth > aMaxWidth) {
            aWidth = aMaxWidth
        }
        if (aWidth < aMinWidth) {
            aWidth = aMinWidth
        }
        var bWidth = maxWidth - aWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_a_big)?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = aWidth
            it.layoutParams = layoutParams
        }
        findViewById<ImageView>(R.id.iv_pk_progress_bar_b_big)?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = bWidth
            it.layoutParams = layoutParams
        }
    }

    /**
     * Same split as the max bar on 105 dp; B always takes the pixels that A leaves.
     */
    private fun updateProgressBarMini(pkRatio: Pair<Float, Float>) {
        val maxWidth = PixelUtil.dp2Px(context, 105f)
        val aMaxWidth = (maxWidth * 0.95f).toInt()
        val aMinWidth = (maxWidth - aMaxWidth)
        var aWidth = (maxWidth * pkRatio.first).toInt()
        if (aWidth > aMaxWidth) {
            aWidth = aMaxWidth
        }
        if (aWidth < aMinWidth) {
            aWidth = aMinWidth
        }
        var bWidth = maxWidth - aWidth
        findViewById<ImageView>(R.id.iv_pk_progress_bar_a_small)?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = aWidth
            it.layoutParams = layoutParams
        }
        findViewById<ImageView>(R.id.iv_pk_progress_bar_b_small)?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = bWidth
            it.layoutParams = layoutParams
        }
    }

    /**
     * A total of zero keeps both sides at 0.5; scores 3 and 1 give 0.75 and 0.25. Callers use only
     * the first value.
     */
    private fun getPkProgressRatio(groupAScore: Int, groupBScore: Int): Pair<Float, Float> {
        var aRatio = 0.5f
        var bRatio = 0.5f
        val scoreSum = (groupAScore + groupBScore).toFloat()
        if (scoreSum != 0f) {
            aRatio = groupAScore / scoreSum
            bRatio = groupBScore / scoreSum
        }
        return Pair(aRatio, bRatio)
    }

    private fun showPkMiniView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.visibility = View.VISIBLE
    }

    private fun hidePkMiniView() {
        findViewById<ConstraintLayout>(R.id.cl_pk_mini_view)?.visibility = View.GONE
    }

    /**
     * Stops both timers so no tick touches the view after detachment.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
        pkCountDownTimer?.cancel()
        pkCountdownTimerMini?.cancel()
        pkCountdownTimerMini = null
        pkCountDownTimer = null
    }
}
