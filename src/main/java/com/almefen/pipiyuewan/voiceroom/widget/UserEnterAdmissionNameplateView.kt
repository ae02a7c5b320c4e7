/*
 * Shows queued room-entry nameplates one at a time. Each event joins a queue, and if no animation
 * is running, the atomic flag is claimed and playback starts. Playback takes the head event, fills
 * in the medal image and nickname, then animates the view in, holds it, slides it out and waits.
 * It then hides itself and pulls the next event, and clears the flag once the queue is empty.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PixelUtil
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

class UserEnterAdmissionNameplateView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * True from the moment playback starts until playNext finds the queue empty; compareAndSet
     * lets only the caller that flips it from false start a playback chain.
     */
    private val isRunning = AtomicBoolean(false)
    private val admissionQueen = LinkedList<UserEnterWithAdmissionNameplateEvent>()

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_user_enter_admission_view, this, true)
    }

    /**
     * Events that arrive while an animation runs only join the queue; the running chain picks them
     * up when its current entry finishes.
     */
    fun onUserEnterWithAdmissionNameplateEvent(event: UserEnterWithAdmissionNameplateEvent) {
        admissionQueen.add(event)
        if (isRunning.compareAndSet(false, true)) { // 空闲状态
            playNext()
        }
    }

    /**
     * Drops pending events only; an animation already running still finishes, then its listener
     * finds the queue empty and resets the flag.
     */
    fun release() {
        admissionQueen.clear()
    }

    private fun playNext() {
        // removeFirst throws on an empty queue, so the exception becomes null, which marks the end
        // of the chain.
        val nextEvent = try {
            admissionQueen.removeFirst()
        } catch (e: Exception) {
            null
        }

        if (nextEvent != null) {
            ImageUtil.loadImage(
                context,
                nextEvent.userAdmissionNameplateInfo.link,
                -1,
                findViewById(R.id.iv_user_enter_admission_medal)
            )
            findViewById<TextView>(R.id.tv_user_enter_admission_nick)?.text =
                nextEvent.userNick
            visibility = View.VISIBLE

            // The view starts and ends 125dp to the left of its rest position, so it enters from
            // the left and leaves to the left.
            val distance = PixelUtil.dp2Px(context, 125f).toFloat()
            val animatorSet = AnimatorSet()
            val transIn =
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -distance, 0f)
            transIn.duration = 500
            val stay =
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, 0f)
            stay.duration = 2000
            val transOut =
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, 0f, -distance)
            transOut.duration = 500
            val finalStay =
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -distance, -distance)
            finalStay.duration = 500
            // Each entry's listener hides the view and pulls the next event, so entries play one
            // after another, never overlapping; the flag stays set until the queue is empty.
            finalStay.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                    playNext()
                }
            })
            // Timing per entry: 500 ms in, 2000 ms held at 0, 500 ms out, 500 ms held off-screen,
            // so 3500 ms pass before the next entry starts.
            animatorSet.playSequentially(transIn, stay, transOut, finalStay)
            animatorSet.start()
        } else {
            isRunning.set(false)
        }
    }
}
