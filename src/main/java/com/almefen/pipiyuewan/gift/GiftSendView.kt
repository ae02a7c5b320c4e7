/*
 * A ConstraintLayout panel for sending the chosen gift in a voice room. The user picks a quantity
 * from seven buttons on a ring and picks a receiver: either one user or the room owner plus the
 * seated guests. The host must call setDialog and then updateInfo, which record the gift id, the
 * package flag and the receiver uid. The send button first checks that a security phone is bound.
 * sendGift then builds the receiver list from the cached seat info, posts it through RoomService
 * and dismisses the dialog.
 */
package com.almefen.pipiyuewan.gift

import android.annotation.SuppressLint
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.util.SparseArrayCompat
import android.util.AttributeSet
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog

import kotlinx.android.synthetic.main.layout_gift_send_view.view.*

import java.io.IOException

@Suppress("DEPRECATION")
@SuppressLint("CustomViewStyleable")
class GiftSendView : ConstraintLayout {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is attached to this view before any listener is set, so the synthetic view
        // references below resolve to the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_gift_send_view, this, true)
        bg_gift_receiver_left?.setOnClickListener {
            currentReceiverType = TYPE_CURRENT_USER
            bg_gift_receiver_left?.setBackgroundResource(R.drawable.bg_gift_receiver_left_selected)
            bg_gift_receiver_right?.setBackgroundResource(R.drawable.bg_gift_receiver_right_unselected)
        }
        bg_gift_receiver_right?.setOnClickListener {
            currentReceiverType = TYPE_ALL_USER
            bg_gift_receiver_left?.setBackgroundResource(R.drawable.bg_gift_receiver_left_unselected)
            bg_gift_receiver_right?.setBackgroundResource(R.drawable.bg_gift_receiver_right_selected)
        }
        // The second argument is the button's position on the ring (1 to 7), and the third is the
        // gift quantity it stands for.
        initNumView(iv_send_gift_num_1, 1, 1)
        initNumView(iv_send_gift_num_10, 2, 10)
        initNumView(iv_send_gift_num_30, 3, 30)
        initNumView(iv_send_gift_num_66, 4, 66)
        initNumView(iv_send_gift_num_188, 5, 188)
        initNumView(iv_send_gift_num_520, 6, 520)
        initNumView(iv_send_gift_num_1314, 7, 1314)
        tv_gift_send_button?.setOnClickListener {
            if (UserInfoManager.getInstance().isHasBindSecPhone) {
                sendGift()
            } else {
                // Both casts require the view's context to be a ContextThemeWrapper whose base
                // context is an UmengBaseActivity.
                val c = (this@GiftSendView.context as ContextThemeWrapper).baseContext
                CommonOkCancelDialog.show((c as UmengBaseActivity), c.getSupportFragmentManager(), "提示", "送禮需要綁定密保手機，是否去綁定？", "取消", "去綁定", object : CommonOkCancelDialog.OkCancelListener {
                    override fun onOk() {
                        ActivityUtil.gotoEditSecNumberActivity(c, false, "")
                    }
                    override fun onCancel() {
                    }
                })
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 禮物發送
    ///////////////////////////////////////////////////////////////////////////

    companion object {

        private const val TYPE_CURRENT_USER = 1
        private const val TYPE_ALL_USER = 2

        private const val TAG = "GiftSendView"
    }

    /**
     * Maps each ring position 1 to 7 to its quantity button, filled by initNumView and read when
     * the ring is rotated.
     */
    private val giftNumViewArray = SparseArrayCompat<ImageView>()
    /**
     * Stays -1 until updateInfo supplies a gift.
     */
    private var currentSelectedGiftId = -1L
    private var currentSelectedGiftNum = 1
    private var currentSelectedUserId = 0L
    private var currentReceiverType = TYPE_CURRENT_USER

    private var isPackageGift = false

    private fun initNumView(numView: ImageView, index: Int, numCount: Int) {
        // Both values are stored as tags so that the single shared click handler can tell which
        // button was pressed and what quantity it sends.
        numView.setTag(R.id.voice_room_gift_num_tag, numCount)
        numView.setTag(R.id.voice_room_gift_num_index_tag, index)
        numView.setOnClickListener {
            onNumViewClick(it)
        }
        giftNumViewArray.append(index, numView)
    }

    /**
     * Rotates the ring so that the pressed button sits at angle 0, with each other button offset
     * by 51.4 degrees per step of difference in position. For example, pressing position 3
     * (quantity 30) sets button 1 to -102.8, button 3 to 0 and button 7 to 205.6.
     */
    private fun onNumViewClick(numView: View) {
        val index = numView.getTag(R.id.voice_room_gift_num_index_tag) as Int
        val numCount = numView.getTag(R.id.voice_room_gift_num_tag) as Int
        currentSelectedGiftNum = numCount
        for (i in 1..7) {
            // 每次動畫的角度
            val scale = 51.4f
            // 與居中元素的差值
            val differ = i - index
            // 對應到圓環的角度
            val circleAngle = differ * scale
            // 修改角度值, 改變位置
            val view = giftNumViewArray[i]
            // circleAngle only affects children that are constrained to a circle, and assigning
            // layoutParams back makes the layout apply the new angle.
            val layoutParams: ConstraintLayout.LayoutParams = view?.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.circleAngle = circleAngle
            view.layoutParams = layoutParams
        }
    }

    /**
     * Must be called before the send button is used, because dialog is lateinit and sendGift
     * dismisses it.
     */
    fun setDialog(basicGiftPageDialog: BasicGiftPageDialog) {
        this.dialog = basicGiftPageDialog
    }

    private lateinit var dialog: BasicGiftPageDialog

    @SuppressLint("SetTextI18n")
    fun updateInfo(voiceRoomGiftInfo: VoiceRoomGiftInfo, mUserInfo: User?, canSendToAllUser: Boolean) {
        isPackageGift = voiceRoomGiftInfo.isPackage
        currentSelectedGiftId = voiceRoomGiftInfo.giftId
        // A null user leaves the single-receiver uid as 0.
        currentSelectedUserId = mUserInfo?.uid ?: 0L
        tv_gift_name?.text = voiceRoomGiftInfo.name
        ImageUtil.loadImage(context, voiceRoomGiftInfo.image, R.drawable.icon_gift_lollipop, iv_gift_icon)
        tv_gift_price?.text = voiceRoomGiftInfo.price.toString()
        // Gift type 1 shows the diamond price icon, and any other type shows the gold icon.
        iv_gift_price_tag?.setImageResource(if (voiceRoomGiftInfo.type == 1) R.drawable.icon_balance_diamond else R.drawable.icon_balance_gold_icon)
        ImageUtil.loadImage(context, mUserInfo?.avatar, R.mipmap.default_avatar, iv_left_receiver_logo)
        tv_left_receiver_name?.text = mUserInfo?.nick
        // Counts the owner plus every seated guest, and stays 0 when the all-users option is
        // hidden.
        var userCount = 0
        val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        if (cacheRoomSeatInfo != null && canSendToAllUser) {
            bg_gift_receiver_right?.visibility = View.VISIBLE
            if (cacheRoomSeatInfo.seat_ow != null) {
                userCount++
                ImageUtil.loadImage(context, cacheRoomSeatInfo.seat_ow!!.avatar, R.mipmap.default_avatar, iv_right_receiver_logo_1)
            }
            // Every guest is counted, but only the first guest's avatar is shown. For example, an
            // owner and 3 guests give a count of 4 with two avatars.
            if (!FP.empty(cacheRoomSeatInfo.seat_guest)) {
                userCount += cacheRoomSeatInfo.seat_guest!!.size
                ImageUtil.loadImage(context, cacheRoomSeatInfo.seat_guest!![0].avatar, R.mipmap.default_avatar, iv_right_receiver_logo_2)
            }
        } else {
            bg_gift_receiver_right?.visibility = View.GONE
        }
        // The label is set even when the all-users option is gone, in which case it reads 0.
        tv_right_receiver_name?.text = "房主和全麥用戶等${userCount}人"
    }

    private fun sendGift() {
        // In single mode the receiver is the uid stored by updateInfo.
        val toList = if (currentReceiverType == TYPE_CURRENT_USER) {
            arrayListOf(currentSelectedUserId)
        } else {
            // The seat cache is read again at send time, so the receivers can differ from the
            // count shown by updateInfo.
            val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
            val tmp = ArrayList<Long>()
            if (cacheRoomSeatInfo != null) {
                if (cacheRoomSeatInfo.seat_ow != null) {
                    tmp.add(cacheRoomSeatInfo.seat_ow!!.uid)
                }
                if (!FP.empty(cacheRoomSeatInfo.seat_guest)) {
                    for (info in cacheRoomSeatInfo.seat_guest!!) {
                        tmp.add(info.uid)
                    }
                }
            }
            tmp
        }
        // Removes the first occurrence of the logged-in user's id, so the sender is not among the
        // receivers.
        toList.remove(UserInfoManager.getInstance().getLoginUserId())
        val currentRoomId = VoiceRoomCore.getCurrentRoomId()
        // The gift id is narrowed to Int, and an empty room id is sent as "0".
        RoomService.sendGifts(toList, currentSelectedGiftId.toInt(), currentSelectedGiftNum, VoiceRoomCore.getRoomOwId().toString(), if (FP.empty(currentRoomId)) "0" else currentRoomId, isPackageGift, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Log.i(TAG, "sendGift result = " + responseBody?.toJSONString())
                // Only a response code of 200 counts as success. Any other code, or a null body,
                // shows the server's desc text.
                if (responseBody?.getIntValue("code") == 200) {
                    Log.i(TAG, "sendGift to $currentSelectedUserId success")
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }

            // Transport errors reach this method instead of onSuccess and show a fixed failure
            // toast.
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "send gift to $currentSelectedUserId fail", e)
                CommonToast.show("服務器異常，送禮失敗")
            }
        })
        // Dismissal happens as soon as the request is issued, without waiting for either callback.
        dialog.dismissAllowingStateLoss()
    }


}
