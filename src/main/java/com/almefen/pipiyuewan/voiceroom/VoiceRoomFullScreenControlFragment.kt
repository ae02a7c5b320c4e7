/*
 * Drives a full-screen overlay in a voice room: it plays SVGA animations for gifts and entry
 * mounts, shows a carousel of room activity ads fetched from RoomService, passes room broadcasts
 * on to the sync banner view, and shows or hides the background-music panel. The subscriber
 * methods run on the main thread and send each event either to one of the two SVGA players or to
 * the banner view. When the logged-in user sends a list of gifts, a chain starts: the player-start
 * callback adds an overlay, SendGiftAnimationRunnable loads each gift icon, and showSendGiftAnim
 * fades it and then posts the next step or removes the overlay. mHandler holds the pending steps
 * and onDestroyView clears them.
 */
package com.almefen.pipiyuewan.voiceroom

import android.animation.Animator
import android.animation.AnimatorSet
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.opensource.svgaplayer.SVGAImageView
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.agora.event.StopAudioMixingEvent
import com.almefen.pipiyuewan.core.room.BgMusicCore
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.event.RoomBannerNoticeEvent
import com.almefen.pipiyuewan.core.room.event.UserEnterWithMountEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftBroadcastEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStreamLightEvent
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.AnimationUtil
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.SvgaPlayerUtil
import com.almefen.pipiyuewan.voiceroom.bean.RoomActInfoBean
import com.almefen.pipiyuewan.voiceroom.bgmusiccomponent.BgMusicPlayControlPanel
import com.almefen.pipiyuewan.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.almefen.pipiyuewan.voiceroom.syncbanner.VoiceRoomSyncBannerView
import com.almefen.pipiyuewan.voiceroom.widget.RoomActAdapter
import com.almefen.pipiyuewan.voiceroom.widget.RoomActHolder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import com.almefen.pipiyuewan.util.requireView

class VoiceRoomFullScreenControlFragment : UmengBaseFragment() {

    private val TAG = VoiceRoomFullScreenControlFragment::class.java.simpleName

    //酷炫动画播放控制器
    private lateinit var specialGiftEffect: SvgaPlayerUtil
    private lateinit var userEnterMountEffect: SvgaPlayerUtil
    /**
     * Filled only by a successful initRoomAct; its count decides whether
     * onBottomExtensionAreaShowStateChange may show the ad block again.
     */
    private lateinit var roomActAdapter: RoomActAdapter

    /**
     * Runs every step of the gift chain, so onDestroyView can cancel all pending steps with one
     * call.
     */
    val mHandler = Handler()

    companion object {
        @JvmStatic
        fun instance(): VoiceRoomFullScreenControlFragment {
            // Takes no arguments; the fragment reads the room from VoiceRoomCore when its view is
            // created.
            return VoiceRoomFullScreenControlFragment()
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_full_screen_control, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The players need views from the inflated layout, so they are built here; being lateinit,
        // any use before onViewCreated throws UninitializedPropertyAccessException.
        specialGiftEffect = SvgaPlayerUtil(requireView().findViewById<SVGAImageView>(R.id.special_gift_effect), context, 1)
        userEnterMountEffect = SvgaPlayerUtil(requireView().findViewById<SVGAImageView>(R.id.user_enter_mount_effect), context, 2)

        //房间活动广告
        roomActAdapter = RoomActAdapter()
        // Each page scrolls over 1400 ms and the carousel turns by itself every 10000 ms.
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.scrollDuration = 1400
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.startTurning(10000)
        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.setPointViewVisible(true)?.setPageIndicator(intArrayOf(R.drawable.point_unselect, R.drawable.point_select))?.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
        // The button switches the carousel between VISIBLE and GONE and swaps its icon; any state
        // other than VISIBLE, such as INVISIBLE, counts as hidden and is shown.
        requireView().findViewById<ImageView>(R.id.iv_room_act_component_control)?.setOnClickListener {
            if (requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility == View.VISIBLE) {
                requireView().findViewById<ImageView>(R.id.iv_room_act_component_control).setImageResource(R.drawable.icon_room_act_component_expand)
                requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.iv_room_act_component_control).setImageResource(R.drawable.icon_room_act_component_hide)
                requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.visibility = View.VISIBLE
            }
        }
        initRoomAct()


        // Posted to the view's queue instead of mHandler, so removeCallbacksAndMessages in
        // onDestroyView does not cancel it.
        view.postDelayed({
            VoiceRoomCore.playSelfEnterNoticeIfNeed()
        }, 200)
    }

    private fun initRoomAct() {
        // Uses the room id current at call time; the reply arrives later on the callback.
        RoomService.roomActList(VoiceRoomCore.getCurrentRoomId(), object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e("get roomActList onFailure", e)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // The reply can come after onDestroyView, when requireView would throw, so a
                // missing view ends the handling.
                if (view == null) return
                // A null body or any code other than 200 is only logged above and changes nothing
                // on screen.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val jsonArray = responseBody.getJSONObject("data").getJSONArray("ads")
                    val actInfoList: MutableList<RoomActInfoBean> = ArrayList()
                    // Each element of data.ads becomes one RoomActInfoBean, in server order.
                    for (i in 0 until jsonArray.size) {
                        val bean = jsonArray.getObject(i, RoomActInfoBean::class.java)
                        actInfoList.add(bean)
                    }
                    // With no ads, the block keeps its layout visibility and the adapter stays
                    // empty, so a later bottom-area event will not show it either.
                    if (!FP.empty(actInfoList)) {
                        requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.VISIBLE
                        // The adapter keeps its own copy only for the count check; the carousel
                        // gets its pages through setPages below.
                        roomActAdapter.updateAct(actInfoList)
                        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.setPages(
                            CBViewHolderCreator<RoomActHolder>() {
                                RoomActHolder()
                            }, actInfoList
                        )
                        requireView().findViewById<ConvenientBanner<RoomActInfoBean>>(R.id.room_act_vp)?.notifyDataSetChanged()
                    }
                }
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // Playback can change while the fragment is paused, so the panel is refreshed on each
        // resume.
        showOrUpdateMusicControl()
    }

    /**
     * 背景音乐控制
     */
    private fun showOrUpdateMusicControl() {
        // A playing track shows or updates the panel; with no track the panel is hidden.
        BgMusicCore.getCurrentPlayingMusicInfo()?.let {
            requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.showOrUpdateMusicInfo(it)
        } ?: run {
            requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.hide()
        }
    }


    /**
     * 点播界面显隐
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBottomExtensionAreaShowStateChange(event: BottomExtensionAreaShowStateChangeEvent) {
        // The ad block makes room for the bottom extension area and comes back only if at least
        // one ad was loaded.
        if (event.isShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.GONE
        } else {
            if (roomActAdapter.count > 0) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_room_act_component)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 用户进房坐骑动效
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEnterWithMountEvent(event: UserEnterWithMountEvent) {
        // An event whose mount has no link plays no animation and adds no banner entry.
        if (!FP.empty(event.mount.link)) {
            userEnterMountEffect.addSvgaAnimationByUrl(event.mount.link, null, 1)
            requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onUserEnterMount(event)
        }
    }

    /**
     * 全频道礼物公告
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAllChannelGiftBro(event: VoiceRoomAllChannelGiftBroEvent) {
        Logger.i("onAllChannelGiftBro")
        requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onAllChannelGiftBro(event)
    }

    /**
     * 礼物流光公告
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomGiftStreamLightBro(event: VoiceRoomGiftStreamLightEvent) {
        Logger.i("onRoomGiftStreamLightBro")
        requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onRoomGiftStreamLightBro(event)
    }

    /**
     * 房间横幅公告
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomBannerNoticeEvent(event: RoomBannerNoticeEvent) {
        Logger.i("onRoomBannerNoticeEvent")
        requireView().findViewById<VoiceRoomSyncBannerView>(R.id.sync_banner)?.onRoomBannerNoticeBro(event)
    }

    /**
     * 房间所有人可见的礼物广播
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNormalGiftBro(event: VoiceRoomGiftBroadcastEvent) {
        // Two cases follow. The SVGA plays when there is no gift list, or when the logged-in user
        // is the sender. The per-gift overlay runs only when the URL is set, the sender is the
        // logged-in user and the list has items. Example: another user sends 3 gifts, so neither
        // runs; the logged-in user sends 3 gifts with a URL, so the SVGA plays and the overlay
        // shows gifts 0, 1 and 2.
        val loginUserId = UserInfoManager.getInstance().loginUserId

        if (event.sendGiftList==null||event.sendGiftList.isEmpty()||loginUserId == event.uidFrom) {
            specialGiftEffect.addSvgaAnimationByUrl(event.animationResUrl, null, 1)
        }

        if (!FP.empty(event.animationResUrl) && loginUserId == event.uidFrom&&event.sendGiftList!=null&&!event.sendGiftList.isEmpty()) {
            specialGiftEffect.setCallback(object : SvgaPlayerUtil.SvgaPlayerCallback {
                // onPlayerStart can fire more than once for this callback; the flag makes sure
                // only one overlay is added and one chain started.
                private var started = false

                override fun onPlayerFinish(video: Any?, extEffectType: Int) {

                }

                override fun onPlayerPause() {

                }

                override fun onStepToFrame(frameIndex: Int, percentage: Double, ext: Any?) {

                }

                override fun onPlayerStart(video: Any?) {
                    if (started) return
                    started = true
                    val sendGiftList: List<VoiceRoomGiftInfo>? = event.sendGiftList
                    // Inflated with no parent, so it is given params by hand: all four sides tie
                    // to the parent (0 is ConstraintLayout's parent id), which centers it in
                    // room_control_view.
                    val inflate = layoutInflater.inflate(R.layout.layout_send_gift_anim, null)
                    val giftView = inflate.findViewById<View>(R.id.layout_send_magic_gift)
                    val giftImage = inflate.findViewById<ImageView>(R.id.magic_gift_anim)
                    val giftNumView = inflate.findViewById<TextView>(R.id.magic_gift_num)

                    val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    layoutParams.bottomToBottom = 0
                    layoutParams.endToEnd = 0
                    layoutParams.startToStart = 0
                    layoutParams.topToTop = 0
                    inflate.layoutParams = layoutParams
                    requireView().findViewById<ConstraintLayout>(R.id.room_control_view).addView(inflate)
                    // The first gift, at position 0, appears 2000 ms after the SVGA starts
                    // playing.
                    mHandler.postDelayed(
                        SendGiftAnimationRunnable(
                            0,
                            sendGiftList,
                            giftView,
                            inflate,
                            giftImage,
                            giftNumView
                        ), 2000
                    )
                }
            })
        }
    }

    /**
     * One step of the gift chain: it shows the gift at position and, through showSendGiftAnim,
     * schedules the step for position + 1. It is inner so it can use the fragment's context, view
     * and getString.
     */
    inner class SendGiftAnimationRunnable(position: Int,
                                          sendGiftList: List<VoiceRoomGiftInfo>?,
                                          giftView: View?,
                                          giftAnimView: View?,
                                          giftImage: ImageView?,
                                          giftNumView: TextView?
    ) : Runnable {
        private val position: Int
        private val sendGiftList: List<VoiceRoomGiftInfo>?
        private val giftView: View?
        private val giftAnimView: View?
        private val giftImage: ImageView?
        private val giftNumView: TextView?

        init {
            this.position = position
            this.sendGiftList = sendGiftList
            this.giftView = giftView
            this.giftAnimView = giftAnimView
            this.giftImage = giftImage
            this.giftNumView = giftNumView
        }

        override fun run() {
            // The list must be non-null here. An index past the end makes the step do nothing.
            if (this.position <= sendGiftList?.size!! - 1) {
                val giftInfo: VoiceRoomGiftInfo? = sendGiftList?.get(this.position)
                // context!! requires the fragment to still be attached when the step runs.
                ImageUtil.loadBitmapAsync(context!!, giftInfo?.icon, object : ImageUtil.LoadBitmapListener {
                    override fun onResourceReady(url: String?, resource: Bitmap?) {
                        // The icon can finish loading after the view is destroyed; the chain then
                        // stops without touching views.
                        if (view == null) return
                        if (giftImage != null) {
                            giftImage.setImageBitmap(resource)
                        }
                        if (giftNumView != null) {
                            giftNumView.setText(getString(R.string.gift_text_count, giftInfo?.allamount))
                        }
                        // Marks the last gift: for a list of 3, positions 0 and 1 continue the
                        // chain and position 2 ends it.
                        val isEnd = position == sendGiftList?.size!! - 1
                        showSendGiftAnim(position, sendGiftList, giftView, giftAnimView, giftImage, giftNumView, isEnd)
                    }

                    // A failed icon load keeps the previous icon and count but still calls
                    // showSendGiftAnim, so the chain goes on and the overlay is removed at the end.
                    override fun onResourceException(url: String?, err: String?) {
                        if (view == null) return
                        showSendGiftAnim(position, sendGiftList, giftView, giftAnimView, giftImage, giftNumView, position == sendGiftList?.size!! - 1)
                    }
                })
            }
        }

    }

    /**
     * Fades giftView from alpha 1 to 0 over 1000 ms. When the fade ends it either removes the
     * whole overlay (isEnd) or posts the next step. For 3 gifts the overlay stays about 2 s plus
     * three rounds of icon load and a 1 s fade.
     */
    fun showSendGiftAnim(position: Int,
                         sendGiftList: List<VoiceRoomGiftInfo>?,
                         giftView: View?,
                         giftAnimView: View?,
                         giftImage: ImageView?,
                         giftNumView: TextView?,
                         isEnd: Boolean
    ) {
        val alpha = AnimationUtil.getAlphaAnimation(giftView, 1.0f, 0.0f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alpha)
        animatorSet.duration = 1000
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // The previous step left giftView GONE at its end, so each fade first makes it
                // visible again.
                if (null != giftView) {
                    giftView.visibility = View.VISIBLE
                }
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // After onDestroyView the view is null and requireView would throw; a fade that
                // ends then neither removes the overlay nor goes on.
                if (view == null) return

                giftView?.visibility = View.GONE
                if (isEnd) {
                    requireView().findViewById<ConstraintLayout>(R.id.room_control_view).removeView(giftAnimView)
                } else {
                    // Posted through mHandler so a pending step is cancelled with the others in
                    // onDestroyView.
                    mHandler.post(SendGiftAnimationRunnable(position + 1, sendGiftList, giftView, giftAnimView, giftImage, giftNumView))
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }
        })

        animatorSet.start()
    }

    /**
     * 房间横幅礼物动效
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomBannerGiftBro(event: RoomBannerNoticeEvent) {
        // The same RoomBannerNoticeEvent also reaches onRoomBannerNoticeEvent, because EventBus
        // delivers it to every matching method, so the banner text and this SVGA both come from
        // one event.
        if (!FP.empty(event.animationResUrl)) {
            specialGiftEffect.addSvgaAnimationByUrl(event.animationResUrl, null, 1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopAudioMixingEvent(event: StopAudioMixingEvent){
        // Hides the panel whenever audio mixing stops, without checking BgMusicCore.
        requireView().findViewById<BgMusicPlayControlPanel>(R.id.bg_music_play_control)?.hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops all pending gift-chain steps. A fade already running still ends, and its
        // onAnimationEnd returns early because the view is gone.
        mHandler.removeCallbacksAndMessages(null)
    }


}
