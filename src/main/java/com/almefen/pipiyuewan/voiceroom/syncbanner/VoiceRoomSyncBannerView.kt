/*
 * Shows a queue of room banners, one at a time: user-enters-with-mount, all-channel gift,
 * current-room gift stream and current-room notice. Each on-event method wraps its event in a
 * BannerItem, appends it to the inherited bannerItemQueue and wakes handlerPoll, which passes the
 * next item to showGiftBanner. showGiftBanner picks one of three layouts from showType and the
 * event class, makes it the only visible one and fills it. For the three image-backed types, the
 * background bitmap is loaded first and filling plus playAnimation run in the load callback. Items
 * that are null or match no case fall through to showNextBanner, which clears isRunning and asks
 * for the next item.
 */
package com.almefen.pipiyuewan.voiceroom.syncbanner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.event.RoomBannerNoticeEvent
import com.almefen.pipiyuewan.core.room.event.UserEnterWithMountEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomAllChannelGiftBroEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStreamLightEvent
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.widget.BannerItem
import com.almefen.pipiyuewan.voiceroom.widget.BaseSyncBannerView
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.MagicTextView

class VoiceRoomSyncBannerView : BaseSyncBannerView {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_all_channel_gift_banner, this, true)
    }

    // HANDLE_POLL_DATA asks the poll handler to show the next queued banner
    fun onUserEnterMount(event: UserEnterWithMountEvent) {
        bannerItemQueue.add(BannerItem.createUserEnterMountBanner(event))
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA)
    }

    fun onAllChannelGiftBro(event: VoiceRoomAllChannelGiftBroEvent) {
        bannerItemQueue.add(BannerItem.createAllChannelGiftBanner(event))
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA)
    }

    fun onRoomGiftStreamLightBro(event: VoiceRoomGiftStreamLightEvent) {
        bannerItemQueue.add(BannerItem.createCurChannelGiftBanner(event))
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA)
    }

    fun onRoomBannerNoticeBro(event: RoomBannerNoticeEvent) {
        bannerItemQueue.add(BannerItem.createCurChannelBannerNotice(event))
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA)
    }


    /**
     * Each branch needs both showType and the concrete bannerExtra class to match before it casts
     * the extra.
     */
    override fun showGiftBanner(bannerItem: BannerItem?) {
        if (bannerItem == null) {
            showNextBanner()
            return
        }
        if (bannerItem.showType == BannerItem.BANNER_TYPE_CUR_CHANNEL_GIFT && bannerItem.bannerExtra is VoiceRoomGiftStreamLightEvent) {
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.VISIBLE

            // Shows the sender, receiver and gift views and hides the notice text inside the
            // shared current-room layout.
            updateCurRoomBanner(true)
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.GONE
            // The animation starts only from a load callback. On failure a default background is
            // set and the banner still plays, so a bad URL does not stop the queue.
            ImageUtil.loadBitmapAsync(context, (bannerItem.bannerExtra as VoiceRoomGiftStreamLightEvent).bannerBgResUrl!!, object :ImageUtil.LoadBitmapListener{
                override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                    findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageBitmap(bitmap)
                    updateCurBannerViewAndPlayAnimation()
                }

                override fun onResourceException(url: String?, err: String?) {
                    findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageResource(R.drawable.default_gift_banner_bg)
                    updateCurBannerViewAndPlayAnimation()
                }

            })
            return
        }
        // The all-channel layout fills its text in the callback as well, after its own background
        // has loaded.
        if (bannerItem.showType == BannerItem.BANNER_TYPE_ALL_CHANNEL_GIFT && bannerItem.bannerExtra is VoiceRoomAllChannelGiftBroEvent) {
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.GONE
            ImageUtil.loadBitmapAsync(context, (bannerItem.bannerExtra as VoiceRoomAllChannelGiftBroEvent).bannerBgResUrl!!, object :ImageUtil.LoadBitmapListener{
                override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                    findViewById<ImageView>(R.id.iv_gift_banner_all_room_bg)?.setImageBitmap(bitmap)
                    updateAllBannerViewAndPlayAnimation()
                }

                override fun onResourceException(url: String?, err: String?) {
                    findViewById<ImageView>(R.id.iv_gift_banner_all_room_bg)?.setImageResource(R.drawable.default_all_room_banner_bg)
                    updateAllBannerViewAndPlayAnimation()
                }

            })
            return
        }
        // This type has no background image, so it fills and plays right away.
        if (bannerItem.showType == BannerItem.BANNER_TYPE_USER_ENTER_MOUNT && bannerItem.bannerExtra is UserEnterWithMountEvent) {
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.VISIBLE
            updateUserEnterMountViewAndPlayAnimation()
            return
        }
        // This uses the same showType as the gift-stream case and is told apart only by its
        // RoomBannerNoticeEvent extra. It reuses cl_gift_banner_cur_room and
        // iv_all_channel_gift_banner_bg, with updateCurRoomBanner(false) swapping the gift views
        // for banner_notice.
        if (bannerItem.showType == BannerItem.BANNER_TYPE_CUR_CHANNEL_GIFT && bannerItem.bannerExtra is RoomBannerNoticeEvent) {
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_cur_room)?.visibility = View.VISIBLE

            updateCurRoomBanner(false)
            findViewById<ConstraintLayout>(R.id.cl_gift_banner_all_room)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.cl_user_enter_mount_banner)?.visibility = View.GONE
            ImageUtil.loadBitmapAsync(context, (bannerItem.bannerExtra as RoomBannerNoticeEvent).bannerBgResUrl!!, object :ImageUtil.LoadBitmapListener{
                override fun onResourceReady(url: String?, bitmap: Bitmap?) {
                    findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageBitmap(bitmap)
                    updateRoomBannerNoticeAndPlayAnimation()
                }

                override fun onResourceException(url: String?, err: String?) {
                    findViewById<ImageView>(R.id.iv_all_channel_gift_banner_bg)?.setImageResource(R.drawable.default_gift_banner_bg)
                    updateRoomBannerNoticeAndPlayAnimation()
                }

            })
            return
        }
        // This is reached when showType and extra class match no branch, for example a notice
        // showType paired with an unexpected event class. The item is dropped and the queue moves
        // on.
        showNextBanner()
    }

    /**
     * Toggles the seven gift-detail views as a group and always sets banner_notice to the opposite
     * visibility, so only one set shows.
     */
    private fun  updateCurRoomBanner(isShow : Boolean) {
        val status = if (isShow) View.VISIBLE else View.GONE
        findViewById<CircleImageView>(R.id.iv_from_user_logo).visibility = status
        findViewById<TextView>(R.id.tv_from_user_nick).visibility = status
        findViewById<TextView>(R.id.tv_send_tag).visibility = status
        findViewById<CircleImageView>(R.id.iv_to_user_logo).visibility = status
        findViewById<TextView>(R.id.tv_to_user_nick).visibility = status
        findViewById<ImageView>(R.id.iv_gift_icon).visibility = status
        findViewById<MagicTextView>(R.id.tv_gift_count).visibility = status

        findViewById<TextView>(R.id.banner_notice).visibility = if (isShow) View.GONE else View.VISIBLE
    }

    /**
     * currentPlayBanner is read here, not the bannerItem passed to showGiftBanner; the cast relies
     * on it still holding the notice item when the bitmap callback fires.
     */
    private fun updateRoomBannerNoticeAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val extra = currentPlayBanner.bannerExtra as RoomBannerNoticeEvent
            findViewById<TextView>(R.id.banner_notice)?.text = extra.title
            // A null showTime becomes 0 before it is passed to playAnimation.
            playAnimation(extra.showTime?.toLong()?:0)
            return
        }
    }

    private fun updateUserEnterMountViewAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val extra = currentPlayBanner.bannerExtra as UserEnterWithMountEvent
            // Example: nick "Amy" and mount "Star" give "Amy騎着 Star 進入房間", so the mount name
            // starts at index 6.
            val str = "${extra.userNick}騎着 ${extra.mount.name} 進入房間"
            val strBuilder = SpannableStringBuilder(str)
            val mountIndex = str.indexOf(extra.mount.name)
            val count1 = extra.mount.name.length
            // Continuing the example, the span covers indices 6 to 10 and paints "Star" in the
            // highlight colour.
            strBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#FFD12F")), mountIndex, mountIndex+count1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<TextView>(R.id.tv_user_enter_mount_content)?.text = strBuilder
            findViewById<TextView>(R.id.tv_user_enter_mount_content)?.isSelected = true
            // Unlike the other banner types, this one uses a fixed 3000 instead of a showTime from
            // the event.
            playAnimation(3000)
            return
        }
    }

    private fun updateAllBannerViewAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val extra = currentPlayBanner.bannerExtra as VoiceRoomAllChannelGiftBroEvent
            val str = "${extra.nickFrom} 送 ${extra.nickTo} “${extra.gift}禮物x${extra.num}” 快去圍觀，見證他們的美好時刻！"
            val strBuilder = SpannableStringBuilder(str)
            // The span starts just after the sender nick and is two characters long. With nickFrom
            // "Bo", indices 2 and 3 hold " 送", so the space and 送 are coloured.
            val colorIndex = extra.nickFrom.length
            strBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#00b4ff")), colorIndex, colorIndex+2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // str2 is built exactly as its part of str, so indexOf finds the quoted gift text.
            // With gift "Rose" and num 5 it is "“Rose禮物x5”", 10 characters long.
            val str2 = "“${extra.gift}禮物x${extra.num}”"
            val colorIndex2 = str.indexOf(str2)
            val count2 = str2.length
            strBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#00b4ff")), colorIndex2, colorIndex2+count2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.tv_gift_banner_all_room_content)?.text = strBuilder
            findViewById<TextView>(R.id.tv_gift_banner_all_room_content)?.isSelected = true
            // showTime is passed to playAnimation unchanged, with no null fallback like the notice
            // branch has.
            playAnimation(extra.showTime)
            return
        }
    }
    @SuppressLint("SetTextI18n")
    private fun updateCurBannerViewAndPlayAnimation() {
        if (currentPlayBanner != null) {
            val extra = currentPlayBanner.bannerExtra as VoiceRoomGiftStreamLightEvent
            ImageUtil.loadImage(context, extra.fromUserAvatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_from_user_logo))
            findViewById<TextView>(R.id.tv_from_user_nick)?.text = extra.nickFrom

            ImageUtil.loadImage(context, extra.toUserAvatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_to_user_logo))
            findViewById<TextView>(R.id.tv_to_user_nick)?.text = extra.nickTo

            ImageUtil.loadImage(context, extra.icon, -1, findViewById<ImageView>(R.id.iv_gift_icon))
            findViewById<MagicTextView>(R.id.tv_gift_count)?.text = "X${extra.num}"
            playAnimation(extra.showTime)
            return
        }
    }

    /**
     * isRunning is cleared before HANDLE_POLL_DATA is posted, so the poll handler treats the view as idle and
     * can start the next queued banner.
     */
    private fun showNextBanner() {
        isRunning = false
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA)
    }


}
