/*
 * Plays queued gift broadcasts one at a time as flying icons over the voice room. onGiftBroadcast
 * queues each event, and animTask polls one event on the main-looper handler. beginSend inflates
 * one icon view per receiver; once the gift icon loads, each view grows at the sender's seat,
 * flies to the screen center, flies to its receiver, may step through that receiver's gift counts,
 * then shrinks away. Each step ends by posting the next one on mHandler. mPendingViewCount tracks
 * the current event's views still to hide, and the last one to hide clears the root and polls the
 * next event.
 */
package com.almefen.pipiyuewan.voiceroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftBroadcastEvent
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.util.AnimationUtil
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils

import java.util.concurrent.ConcurrentLinkedQueue

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Holds all playback state for one room screen; the steps advance through the two handlers and
 * animator end callbacks.
 */
class VoiceRoomGiftAnimationFragment : UmengBaseFragment() {

    /**
     * Set in onActivityCreated; half of each value gives the reference point that every
     * translation is measured from.
     */
    private var mScreenWidth: Int = 0
    private var mScreenHeight: Int = 0

    /**
     * Size in pixels of each inflated gift view, 60dp wide by 100dp high.
     */
    private var mGiftWidth: Int = 0
    private var mGifHeight: Int = 0

    /**
     * True while an event's animation chain is running. It is cleared only when the queue is found
     * empty, so addToQueue starts a new chain only when none is running.
     */
    private var isStartGetQueue = false
    /**
     * Number of the current event's views that have not yet finished hideAnim; beginSend sets it
     * to the receiver count.
     */
    private var mPendingViewCount = 0
    /**
     * Events waiting to play; addToQueue offers them and each animTask run polls one.
     */
    private val mGiftQueue = ConcurrentLinkedQueue<VoiceRoomGiftBroadcastEvent>()
    /**
     * Handler for the animation steps. It is separate from handler; deInit clears both.
     */
    private val mHandler =  Handler()

    /**
     * Runs only animTask, so the queue chain is posted apart from the animation steps.
     */
    private var handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_gift_anim_compoent, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mGiftWidth = PixelUtil.dp2Px(context, 60f)
        mGifHeight = PixelUtil.dp2Px(context, 100f)

        mScreenWidth = ResolutionUtils.getScreenWidth(context)
        mScreenHeight = ResolutionUtils.getScreenHeight(context)

        // From API 21 the status bar height is added, so the vertical reference is half of screen
        // plus status bar; for example, 1920 plus 72 gives 1992, and its half is 996.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mScreenHeight += ResolutionUtils.getStatusBarHeight(context)
        }
    }

    /**
     * Returns a new array holding half the width and half the adjusted height; for example, 1080
     * by 1992 gives [540, 996].
     */
    private fun getViewInitCenterPos(): IntArray {
        val result: IntArray?

        result = IntArray(2)
        result[0] = mScreenWidth / 2
        result[1] = mScreenHeight / 2

        return result
    }

    /**
     * Returns the host logo position for the room owner, otherwise the seat position of the guest
     * whose uid matches. It returns [0, 0] when the seat info or guest list is null, or when no
     * guest matches.
     */
    private fun getReceiverViewPos(currentReceiverUid:Long): IntArray {
        var result = IntArray(2)
        if (currentReceiverUid == VoiceRoomCore.getRoomOwId()){
            result = VoiceRoomCore.getHostLogoPosition()
        }else{
            // This early return keeps the not-null assertion on the next line from throwing when
            // the cache or the guest list is null.
            VoiceRoomCore.getCacheRoomSeatInfo()?.seat_guest?:return result
            for (v in  VoiceRoomCore.getCacheRoomSeatInfo()?.seat_guest!!){
                if (currentReceiverUid == v.uid){
                    result = VoiceRoomCore.getSeatPosition(v.index)
                    return result
                }
            }
        }
        return result
    }



    /**
     * instance() only calls the no-argument constructor and sets no arguments bundle.
     */
    companion object {
        const val TAG = "VoiceRoomGiftAnim"

        @JvmStatic
        fun instance(): VoiceRoomGiftAnimationFragment {
            return VoiceRoomGiftAnimationFragment()
        }
    }


    /**
     * Queues the event and starts a chain only if none is running. While a chain runs, the new
     * event waits until that chain's own startTask call polls it.
     */
    private fun addToQueue(giftQueueInfo: VoiceRoomGiftBroadcastEvent) {
        mGiftQueue.offer(giftQueueInfo)
        Log.i(TAG, "isStartGetQueue : $isStartGetQueue")
        if (!isStartGetQueue) {
            isStartGetQueue = true
            startTask(0)
        }
    }

    /**
     * Posts animTask on the main-looper handler after duration ms; every caller passes 0.
     */
    private fun startTask(duration: Long) {
        handler.postDelayed(animTask, duration)
    }

    /**
     * Takes one event per run. The chain continues only when something calls startTask again: an
     * empty receiver list, a failed icon load, or the last of an event's views to hide.
     */
    private val animTask = object : Runnable {
        override fun run() {
            if (mGiftQueue != null && !mGiftQueue.isEmpty()) {
                var giftQueueInfo = mGiftQueue.poll()
                handleMessage(giftQueueInfo)
            } else{
                isStartGetQueue = false
            }
        }
    }


    /**
     * True for the room owner, or for a guest found by contains with a probe VoiceRoomUserInfo
     * built from uid. The guest match therefore depends on how that class defines equality.
     */
    private fun isUidOnSeat(uid: Long): Boolean {
        return uid == VoiceRoomCore.getRoomOwId() || VoiceRoomCore.getCacheRoomSeatInfo()?.seat_guest?.contains(VoiceRoomUserInfo(uid, "", "", -1)) == true
    }


    /**
     * Builds the receiver list: count 1 uses uidTo alone, a count above 1 uses every uid in
     * toUids, and a count of 0 or below gives an empty list.
     */
    private fun beginSend(giftQueueInfo: VoiceRoomGiftBroadcastEvent){
        val uidList = ArrayList<Long>()
        if (giftQueueInfo.count == 1){
            uidList.add(giftQueueInfo.uidTo)
        }else if (giftQueueInfo.count > 1) {
            for (i in giftQueueInfo.toUids){
                uidList.add(i)
            }
        }

        // With no receivers, no view will ever reach hideAnim, so the next event is polled at
        // once.
        if (FP.empty(uidList)){
            startTask(0)
            return
        }

        // Must be set before any view can hide, because hideAnim counts down from it to decide
        // when the event is done.
        mPendingViewCount = uidList.size
        val rooView  =view?.findViewById<RelativeLayout>(R.id.channel_anim_root)
        // Removes views left by the prior event before the new ones are added.
        rooView?.removeAllViews()

        val giftViewList = ArrayList<View>()
        for (i in uidList.indices) {
            // Inflated without a parent, so its size and centering come from the params set below
            // rather than from the layout's root attributes.
            val currentView: View = layoutInflater.inflate(R.layout.layout_gift_anim, null)
            var giftCountList: List<VoiceRoomGiftInfo>? = null
            giftQueueInfo.giftCountMap?.get(uidList[i])?.let {
                giftCountList = it
            }
            // These tags carry what the animator callbacks read back later: receiver uid, sender
            // uid and, when present, that receiver's gift list from giftCountMap.
            currentView?.setTag(R.id.id_gift_anim_view_receiverUid, uidList[i])
            currentView?.setTag(R.id.id_gift_anim_view_senderUid, giftQueueInfo.uidFrom)
            giftCountList?.let {
                currentView?.setTag(R.id.id_gift_anim_view_play_magic, giftCountList)
            }
            // CENTER_IN_PARENT starts every view at the root's center, which is the origin the
            // translations are measured from.
            var layoutParams = RelativeLayout.LayoutParams(mGiftWidth, mGifHeight)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            currentView?.layoutParams = layoutParams
            giftViewList.add(currentView)
        }

        // All the views wait on one icon load. They are added and started only on success, and a
        // failure skips the whole event.
        ImageUtil.loadBitmapAsync(context!!, giftQueueInfo.giftIcon, object : ImageUtil.LoadBitmapListener {
            override fun onResourceReady(url: String?, resource: Bitmap?) {
                for (v in giftViewList) {
                    v.findViewById<ImageView>(R.id.iv_gift_anim).setImageBitmap(resource)
                    view?.findViewById<RelativeLayout>(R.id.channel_anim_root)?.addView(v)
                    view?.findViewById<RelativeLayout>(R.id.channel_anim_root)?.invalidate()
                    // The gift-list tag is null when none was set, which the nullable cast
                    // accepts.
                    showStartAnim(v,  v.getTag(R.id.id_gift_anim_view_receiverUid) as Long, v.getTag(R.id.id_gift_anim_view_senderUid) as Long, v.getTag(R.id.id_gift_anim_view_play_magic) as List<VoiceRoomGiftInfo>?)
                }
            }

            override fun onResourceException(url: String?, err: String?) {
                //如果礼物图片加载失败，则停止loop继续下一个礼物
                startTask(0)
            }
        })
    }


    private fun handleMessage(giftQueueInfo: VoiceRoomGiftBroadcastEvent) {
        beginSend(giftQueueInfo)
    }

    /**
     * Places the view at the sender's seat when the sender is seated, otherwise 60dp above the
     * host logo. It then scales the view in over 800 ms before the move to center.
     */
    private fun showStartAnim(view: View?, receiverUid: Long, senderUid: Long, giftCountMap: List<VoiceRoomGiftInfo>? = null) {
        view?:return
        val viewInitCenterPos = getViewInitCenterPos()
        var receiverPosition: IntArray?
        if (isUidOnSeat(senderUid)){
            receiverPosition = getReceiverViewPos(senderUid)
        }else{
            val hostPos = VoiceRoomCore.getHostLogoPosition()
            receiverPosition = IntArray(2)
            receiverPosition[0] = hostPos[0]
            receiverPosition[1] = hostPos[1] - PixelUtil.dp2Px(context, 60f)
        }
        // Translation is the target minus the reference center. For example, a host logo at (540,
        // 300), with 60dp as 180px and a center of (540, 996), gives translation (0, -876).
        view.translationX = (receiverPosition[0] - viewInitCenterPos[0]).toFloat()
        view.translationY = (receiverPosition[1] - viewInitCenterPos[1]).toFloat()

        // The values are passed to AnimationUtil as 0.2, 1.0, 0.7; the move to center starts its
        // scale at 0.7, matching the last value.
        val scaleXAnimation = AnimationUtil.getScaleXAnimation(view, 0.2f, 1.0f, 0.7f)
        val scaleYAnimation = AnimationUtil.getScaleYAnimation(view, 0.2f, 1.0f, 0.7f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleXAnimation).with(scaleYAnimation)
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.duration = 800
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Posted on mHandler rather than run directly, so deInit can drop it.
                mHandler.postDelayed(MoveCenterAnimationRunnable(view, receiverUid,giftCountMap), 0)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }
        })
        animatorSet.start()
    }

    /**
     * The target is the receiver's seat when the receiver is seated, otherwise 60dp above the host
     * logo, expressed as a translation from the reference center.
     */
    private fun startMoveEndAnimation(currentGiftView: View, currentReceiverUid:Long, giftCountMap: List<VoiceRoomGiftInfo>? = null) {
        var receiverPosition: IntArray
        if (isUidOnSeat(currentReceiverUid)){
            receiverPosition = getReceiverViewPos(currentReceiverUid)
        }else{
            val hostPos = VoiceRoomCore.getHostLogoPosition()
            receiverPosition = IntArray(2)
            receiverPosition[0] = hostPos[0]
            receiverPosition[1] = hostPos[1] - PixelUtil.dp2Px(context, 60f)
        }
        val viewInitCenterPos = getViewInitCenterPos()

        val endX = receiverPosition[0] - viewInitCenterPos[0]
        var endY = receiverPosition[1] - viewInitCenterPos[1]

        // A non-null gift list, even an empty one, raises the stop point by 10dp.
        if (giftCountMap != null){
            endY -= PixelUtil.dp2Px(context, 10f)
        }

        moveAnim(currentGiftView, currentGiftView.translationX, currentGiftView.translationY,
                endX.toFloat(), endY.toFloat(), true, giftCountMap)
    }

    /**
     * Moves back to translation (0, 0), the reference center. currentReceiverUid is not used here;
     * the receiver is read from the view tag when this move ends.
     */
    private fun startMoveCenterAnimation(currentGiftView: View, currentReceiverUid:Long, giftCountMap: List<VoiceRoomGiftInfo>? = null) {
        moveAnim(currentGiftView, currentGiftView.translationX, currentGiftView.translationY, 0f, 0f,
                false, giftCountMap)
    }

    /**
     * Runs the translation and both scales together for 1000 ms. Toward the center the scale goes
     * from 0.7 to 1.5, and toward the receiver from 1.5 to 1.0; the end listener uses isMoveEnd to
     * choose the next step.
     */
    private fun moveAnim(view: View?, startX: Float, startY: Float, endX: Float, endY: Float, isMoveEnd: Boolean, giftCountMap: List<VoiceRoomGiftInfo>? =null) {
        view?:return
        val xAnimation = AnimationUtil.getTranslateXAnimation(view, startX, endX)
        val yAnimation = AnimationUtil.getTranslateYAnimation(view, startY, endY)
        val scaleXAnimation = if (isMoveEnd) AnimationUtil.getScaleXAnimation(view, 1.5f, 1.0f) else AnimationUtil.getScaleXAnimation(view, 0.7f, 1.5f)
        val scaleYAnimation = if (isMoveEnd) AnimationUtil.getScaleYAnimation(view, 1.5f, 1.0f) else AnimationUtil.getScaleYAnimation(view, 0.7f, 1.5f)
        val animatorSet = AnimatorSet()
        animatorSet.play(xAnimation).with(yAnimation).with(scaleXAnimation).with(scaleYAnimation)
        animatorSet.duration = 1000
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                if (isMoveEnd) {
                    val senderUid = view.getTag(R.id.id_gift_anim_view_senderUid) as Long

                    // The count sequence is skipped when the logged-in user sent the gift or the
                    // list is null or empty, and the view hides at once.
                    if (UserInfoManager.getInstance().loginUserId == senderUid || giftCountMap.isNullOrEmpty()) {
                        mHandler.postDelayed(HideAnimationRunnable(view), 0)
                    } else {
                        giftCountMap?.let {
                            val magicLayout = view?.findViewById<View>(R.id.layout_magic_gift)
                            val giftImage = view?.findViewById<ImageView>(R.id.magic_gift_anim)
                            val giftNumView = view?.findViewById<TextView>(R.id.magic_gift_num)
                            // Starts the per-gift sequence at index 0, inside the view's
                            // layout_magic_gift part.
                            mHandler.post(ShowGiftNumAnimRunnable(view,0,giftCountMap,magicLayout,giftImage,giftNumView))
                        }
                    }
                } else {
                    // The receiver is read from the view tag set in beginSend.
                    val receiverUid = view.getTag(R.id.id_gift_anim_view_receiverUid) as Long
                    mHandler.postDelayed(MoveEndAnimationRunnable(view, receiverUid, giftCountMap), 0)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })

        animatorSet.start()
    }

    /**
     * Floats giftView up 30px over 1500 ms and shows it only during the move. At the end it either
     * hides rootView, when isEnd is true, or posts the same runnable for the next index, so each
     * gift in the list plays in turn.
     */
    fun showGiftNumAnim(rootView:View?, position: Int, sendGiftList: List<VoiceRoomGiftInfo>?, giftView: View?, giftImage: ImageView?, giftNumView: TextView?, isEnd: Boolean) {
        val translationYAnimation = AnimationUtil.getTranslateYAnimation(giftView, 0f, -30f)
        val set = AnimatorSet()
        set.playTogether(translationYAnimation)
        set.duration = 1500
        set.interpolator = LinearInterpolator()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                giftView?.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                giftView?.visibility = View.GONE
                if (isEnd) {
                    mHandler.postDelayed(HideAnimationRunnable(rootView), 0)
                } else {
                    mHandler.post(ShowGiftNumAnimRunnable(rootView, position + 1, sendGiftList, giftView, giftImage, giftNumView))
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }
        })
        set.start()
    }

    /**
     * Shows the gift at position: loads its icon, sets the icon and count text, then animates. For
     * a list of three, positions 0, 1 and 2 play, and only 2 has isEnd set; a position past the
     * end does nothing.
     */
    inner class ShowGiftNumAnimRunnable(private val rootView:View?,private val position: Int, private val sendGiftList: List<VoiceRoomGiftInfo>?, private val giftView: View?, private val giftImage: ImageView?, private val giftNumView: TextView?) : Runnable {
        override fun run() {
            // Skips the step once the fragment is no longer added, since context!! and getString
            // are used below.
            if (!isAdded) return
            if (position <= sendGiftList!!.size - 1) {
                val giftInfo = sendGiftList!![position]
                ImageUtil.loadBitmapAsync(context!!, giftInfo?.icon, object : ImageUtil.LoadBitmapListener {
                    override fun onResourceReady(url: String?, resource: Bitmap?) {
                        // Checked again because the icon load finishes later.
                        if (!isAdded) return
                        giftImage?.setImageBitmap(resource)
                        giftNumView?.text = getString(R.string.gift_text_count, giftInfo?.count)
                        val isEnd = position == sendGiftList!!.size - 1
                        showGiftNumAnim(rootView,position, sendGiftList, giftView, giftImage, giftNumView, isEnd)

                    }

                    override fun onResourceException(url: String?, err: String?) {
                        // An icon failure ends the sequence and hides the view, so the pending
                        // count still goes down.
                        mHandler.postDelayed(HideAnimationRunnable(rootView), 0)
                    }
                })
            }
        }
    }

    /**
     * Scales the view through 1.0, 1.2 and 0.0 over 800 ms. hideAnim is the only place that counts
     * down mPendingViewCount.
     */
    private fun hideAnim(view: View?) {
        view?:return
        val scaleXAnimation = AnimationUtil.getScaleXAnimation(view, 1.0f, 1.2f, 0.0f)
        val scaleYAnimation = AnimationUtil.getScaleYAnimation(view, 1.0f, 1.2f, 0.0f)
        val animatorSet = AnimatorSet()
        animatorSet.play(scaleXAnimation).with(scaleYAnimation)
        animatorSet.duration = 800
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // The last of the event's views to hide clears the root and polls the next
                // event. The other receivers' views just stay at zero scale until that clear.
                mPendingViewCount--
                if (mPendingViewCount <= 0) {
                    val rooView  =this@VoiceRoomGiftAnimationFragment.view?.findViewById<RelativeLayout>(R.id.channel_anim_root)
                    rooView?.removeAllViews()
                    startTask(0)
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        animatorSet.start()
    }

    /**
     * Each of these runnables forwards to one step, so that step can be posted on mHandler and
     * dropped by deInit.
     */
    inner class MoveCenterAnimationRunnable(private val currentGiftView: View, private val currentReceiverUid: Long, private val giftCountMap: List<VoiceRoomGiftInfo>? = null) : Runnable {
        override fun run() {
            startMoveCenterAnimation(currentGiftView, currentReceiverUid, giftCountMap)
        }
    }

    inner class MoveEndAnimationRunnable(private val currentGiftView: View, private val currentReceiverUid: Long, private val giftCountMap: List<VoiceRoomGiftInfo>? = null) : Runnable {
        override fun run() {
            // Stops the chain here if the fragment is no longer added.
            if (!isAdded) return
            startMoveEndAnimation(currentGiftView, currentReceiverUid, giftCountMap)
        }
    }

    inner class HideAnimationRunnable(private val currentGiftView: View?) : Runnable {
        override fun run() {
            hideAnim(currentGiftView)
        }
    }


    /**
     * deInit runs after the superclass teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        deInit()
    }

    /**
     * Drops any pending queue task, the steps posted on mHandler and the events not yet played.
     */
    private fun deInit() {
        isStartGetQueue = false
        handler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
        mGiftQueue.clear()
    }

    /**
     * EventBus delivers on the main thread, so the flag and the queue are started from the same
     * thread the chain runs on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftBroadcast(event: VoiceRoomGiftBroadcastEvent) {
        addToQueue(event)
    }
}
