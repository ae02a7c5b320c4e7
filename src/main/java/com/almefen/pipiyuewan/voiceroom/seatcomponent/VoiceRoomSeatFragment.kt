/*
 * Shows a voice room's eight seats as a four-column grid and keeps each seat's occupant and
 * decoration in step with room events. The adapter list is indexed 0 to 7, while seat indexes from
 * events, server data and VoiceRoomCore run from 1 to 8, so every crossing between them adds or
 * subtracts one. onViewCreated builds eight empty entries, wires the click listener, maps the
 * decoration views and records each seat's on-screen centre. onResume starts a seat query, and the
 * main-thread @Subscribe handlers write results and take, leave, pull and decoration events into
 * the entries and views. Clicks branch on seat state: an empty seat opens a manager popup or tries
 * to take the seat, and a taken seat opens a user dialog or card.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

import android.os.Bundle
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatRightInfo
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwPullSeatEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserLeaveSeatEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserTakeSeatEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ResolutionUtils
import com.almefen.pipiyuewan.voiceroom.event.SetEditMicDecorationInfoEvent
import com.almefen.pipiyuewan.voiceroom.userinfocard.BasicUserInfoCard
import com.almefen.pipiyuewan.voiceroom.widget.UserSelfManagerDialog
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import io.agora.rtc.Constants

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.almefen.pipiyuewan.util.requireView

/**
 * 房间麦位区界面。
 */
class VoiceRoomSeatFragment() : UmengBaseFragment() {

    /**
     * Stays null until onViewCreated, so every handler checks it before reading datas; an event
     * that arrives earlier is ignored.
     */
    private var seatListAdapter: VoiceRoomSeatAdapter? = null

    // 麦位的麦位装饰 view
    private val seatMicDecViewMap = SparseArrayCompat<ImageView>()

    // 麦位点击事件 listener
    private var onSeatItemClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        // position is the zero-based adapter index; the seat entry's state decides whether the
        // click manages or takes an empty seat or shows the seated user.
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            Log.i(TAG, "onSeatClick position=" + position)

            var seatInfo: RoomSeatInfo? =
                if (seatListAdapter != null && seatListAdapter!!.datas != null) seatListAdapter!!.datas?.get(
                    position
                ) else null

            if (seatInfo != null) {
                when (seatInfo.seatState) {
                    RoomSeatState.SEAT_STATE_EMPTY -> {// 空麦位状态

                        if (UserInfoManager.getInstance().isLogin) {// 用户是否登录

                            // 房间主或者管理员显示麦位管理框
                            var loginUserId = UserInfoManager.getInstance().loginUserId
                            // The room owner and managers get the seat manager popup; any other
                            // logged-in user goes through the block and phone checks to take the
                            // seat. A user who is not logged in gets no response on an empty seat.
                            if (loginUserId == VoiceRoomCore.getRoomOwId() || VoiceRoomCore.isRoomManager(
                                    loginUserId
                                )
                            ) {
                                // Converts to the 1-based seat index used by VoiceRoomCore, e.g.
                                // adapter position 0 becomes seat 1.
                                val seatIndex: Int = position + 1

                                // The popup anchors to the "more" icon inside the clicked item; if
                                // the item has no such view, nothing is shown.
                                val anchorView: View? = view?.findViewById<View>(R.id.voice_room_seat_more_iv)
                                if (anchorView != null) {
                                    var seatManagerView: View =
                                        LayoutInflater.from(anchorView.context)
                                            .inflate(R.layout.layout_ow_seat_manager, null);
                                    initOwSeatManagerView(seatManagerView, seatIndex)
                                    // Measuring with UNSPECIFIED gives the popup content its
                                    // natural width, which is used as the window width; the height
                                    // is fixed at 28dp.
                                    seatManagerView.measure(
                                        View.MeasureSpec.UNSPECIFIED,
                                        View.MeasureSpec.UNSPECIFIED
                                    );
                                    OwSeatManagerPopupWindow(
                                        seatManagerView,
                                        seatManagerView.measuredWidth,
                                        PixelUtil.dp2Px(
                                            anchorView.context,
                                            28.0f
                                        )
                                    ).setIndex(seatIndex)
                                        .show(anchorView)
                                }
                            } else {

                                //1.判断麦位是否被禁用
                                val seatRightInfo: VoiceRoomSeatRightInfo? =
                                    VoiceRoomCore.getSeatRightInfo(position + 1)
                                // A block value of 2 is the blocked state, shown by the toast;
                                // return leaves the click handler without a take-seat request.
                                if (seatRightInfo != null && seatRightInfo.block == 2) {
                                    CommonToast.show("該麥位已被封禁")
                                    return
                                }

                                //判断是否绑定了密保手机
                                if (UserInfoManager.getInstance().isHasBindSecPhone) {
                                    //2.判断用户在不在麦位或者麦上
                                    if (VoiceRoomCore.isMyInSeat) {//在麦上或者麦位上
                                        userTakeSeat(position + 1, true)
                                    } else {//普通用户上麦

                                        userTakeSeat(position + 1, false)
                                    }
                                } else {
                                    // Without a bound security phone, the user is asked to bind
                                    // one. OK opens the security-number screen with false and an
                                    // empty string, and cancel does nothing.
                                    CommonOkCancelDialog.show(
                                        activity!!,
                                        activity!!.supportFragmentManager,
                                        "提示",
                                        "上座需要綁定密保手機，是否去綁定？",
                                        "取消",
                                        "去綁定",
                                        object : CommonOkCancelDialog.OkCancelListener {
                                            override fun onOk() {
                                                ActivityUtil.gotoEditSecNumberActivity(
                                                    context,
                                                    false,
                                                    ""
                                                )
                                            }

                                            override fun onCancel() {

                                            }

                                        }
                                    )
                                }


                            }


                        }
                    }
                    // A taken seat shows the occupant, so the click goes to onSeatUserClick.
                    RoomSeatState.SEAT_STATE_TAKE -> {// 非空麦位状态
                        onSeatUserClick(seatInfo)
                    }
                }
            } else {
                Log.e(TAG, "onSeatItemClick error.")
            }
        }

        // Long clicks are only logged; returning false leaves the event unconsumed.
        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int): Boolean {// 麦序列表长按
            Log.d(TAG, "onSeatLongClick position=" + position)
            return false
        }

    }

    companion object {
        const val TAG = "VoiceRoomSeatFragment"


        /**
         * Takes no arguments; the fragment reads all room state from VoiceRoomCore and
         * UserInfoManager.
         */
        @JvmStatic
        fun instance(): VoiceRoomSeatFragment {
            return VoiceRoomSeatFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_voice_room_seat, container, false)
    }

    /**
     * Setup order matters: the adapter must exist before the click listener is set and before any
     * seat event can find an entry.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 初始化麦位列表
        seatListAdapter = VoiceRoomSeatAdapter(context, getInitSeatList())
        // Four columns with eight entries give two rows of four, which matches the layout that
        // updateSeatPosition assumes.
        requireView().findViewById<RecyclerView>(R.id.voice_room_seat_list)?.adapter =
            seatListAdapter
        requireView().findViewById<RecyclerView>(R.id.voice_room_seat_list)?.layoutManager =
            GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
        seatListAdapter?.setOnItemClickListener(onSeatItemClickListener)

        // 设置麦位坐标位置
        requireView().findViewById<RecyclerView>(R.id.voice_room_seat_list)?.postDelayed({
            var location = IntArray(2)
            requireView().findViewById<RecyclerView>(R.id.voice_room_seat_list)
                ?.getLocationInWindow(location);
            updateSeatPosition(location)
        }, 200)

        // Keys 1 to 8 match the seat indexes that decoration events and room info use.
        seatMicDecViewMap.append(1, requireView().findViewById(R.id.iv_seat_mic_decoration_1))
        seatMicDecViewMap.append(2, requireView().findViewById(R.id.iv_seat_mic_decoration_2))
        seatMicDecViewMap.append(3, requireView().findViewById(R.id.iv_seat_mic_decoration_3))
        seatMicDecViewMap.append(4, requireView().findViewById(R.id.iv_seat_mic_decoration_4))
        seatMicDecViewMap.append(5, requireView().findViewById(R.id.iv_seat_mic_decoration_5))
        seatMicDecViewMap.append(6, requireView().findViewById(R.id.iv_seat_mic_decoration_6))
        seatMicDecViewMap.append(7, requireView().findViewById(R.id.iv_seat_mic_decoration_7))
        seatMicDecViewMap.append(8, requireView().findViewById(R.id.iv_seat_mic_decoration_8))
    }

    /**
     * Asks for seat data on every resume, so occupants are refreshed after returning to the
     * screen; onQueryRoomSeatInfoResult below writes a returned seat list into the adapter.
     */
    override fun onResume() {
        super.onResume()

        // 查询麦序信息
        VoiceRoomCore.queryRoomSeatInfoAsync(null);
    }

    /**
     * A non-empty decoration list updates only the seats it names, and seats it leaves out keep
     * their current image. An empty list clears all eight seats, and a null room info changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        if (event.mRoomInfo != null) {
            if (!FP.empty(event.mRoomInfo!!.microDecorates)) {
                for (decInfo in event.mRoomInfo!!.microDecorates) {
                    updateSeatMicDecoration(decInfo.index, decInfo.ad)
                }
            } else {
                for (i in 1..8) {
                    updateSeatMicDecoration(i, null)
                }
            }
        }
    }

    /**
     * Applies a single seat's decoration change; a null decorationInfo clears that seat's image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetEditMicDecorationInfo(event: SetEditMicDecorationInfoEvent) {
        updateSeatMicDecoration(event.seatIndex, event.decorationInfo)
    }

    /**
     * index is 1-based, and get(index, null) returns null for an unknown index, so the call does
     * nothing. A non-null info loads its link into the view, and null removes the drawable.
     */
    private fun updateSeatMicDecoration(index: Int, info: VoiceRoomMicDecDetailInfo?) {
        val imgView = seatMicDecViewMap.get(index, null)
        imgView?.let {
            if (info != null) {
                ImageUtil.loadImage(context, info!!.link, -1, it)
            } else {
                it.setImageDrawable(null)
            }
        }
    }

    // 设置麦位坐标位置
    // 更新麦位位置信息
    private fun updateSeatPosition(list: IntArray) {

        // The screen width is split into eighths and each column centre sits on an odd eighth.
        // With a width of 1080 and an origin x of 0, seats 1 to 4 get x = 135, 405, 675 and 945,
        // and seats 5 to 8 repeat those values. y is the grid top plus 31.5dp for row one, and
        // another 100dp is added for row two.
        var width = ResolutionUtils.getScreenWidth(context)
        var dv = PixelUtil.dp2Px(context, 100.0f)
        var dv2 = PixelUtil.dp2Px(context, 31.5f)
        for (i in 1..8) {

            var x = 0
            var y = 0
            // Seats 1 to 4 form the top row, and seats 5 to 8 reuse the same columns through i -
            // 4.
            if (i <= 4) {
                x = list[0] + (width / 8) * (2 * i - 1)
                y = list[1] + dv2
            } else {
                x = list[0] + (width / 8) * (2 * (i - 4) - 1)
                y = list[1] + dv2 + dv
            }
            var values = IntArray(2)
            values[0] = x
            values[1] = y
            // 麦位下标为 1~8
            VoiceRoomCore.setSeatPosition(i, values)
        }
    }


    // 房主抱人上麦事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwPullSeatEvent(event: VoiceRoomOwPullSeatEvent) {

        // Only reacts when the pulled user is the logged-in user. The cancel button ("下麥") leaves
        // the seat, and the OK button ("開始聊天") starts speaking.
        if (event.uid == UserInfoManager.getInstance().loginUserId) {// 被房主强制抱上麦

            // 弹框提示被抱上麦
            CommonOkCancelDialog.show(
                activity!!,
                activity!!.supportFragmentManager,
                "提示",
                "您被抱上麥",
                "下麥",
                "開始聊天",
                object : CommonOkCancelDialog.OkCancelListener {// 被抱上麦框点击监听
                    // OK asks for RECORD_AUDIO, and a denial only shows a toast. On grant the
                    // client becomes a broadcaster, and its recording volume is 0 if the seat has
                    // no right info, is muted, or the user has muted their voice, and 300
                    // otherwise.
                    override fun onOk() {

                        // 申请音频权限
                        AndPermission.with(context).runtime().permission(Permission.RECORD_AUDIO)
                            .onDenied { list ->
                                CommonToast.show("無錄音權限，無法開麥")
                            }.onGranted { list ->
                                // 设置角色类型
                                AgoraChannelCore.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
                                // 禁麦判断
                                var seatRightInfo = VoiceRoomCore.getSeatRightInfo(event.index)
                                AgoraChannelCore.setRecordingSignalVolume(
                                    if (seatRightInfo == null || seatRightInfo.mute
                                        || AgoraChannelCore.isUserMuteVoice
                                    ) 0 else 300
                                )
                            }.start()
                    }

                    // Declining sends a leave request for the same uid and seat. The result is
                    // only logged, and the grid changes only when a leave event arrives.
                    override fun onCancel() {

                        // 离开麦序
                        VoiceRoomCore.leaveSeat(
                            event.uid,
                            event.index,
                            null,
                            object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e("", e)
                                }

                                override fun onSuccess(responseBody: JSONObject?) {
                                    Logger.json(responseBody?.toJSONString())
                                }

                            })

                    }

                })
        }

    }

    /**
     * event.index is 1-based, so seat 3 updates adapter item 2. The entry gets a new
     * VoiceRoomUserInfo built from the event fields, and only that item is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserTakeSeatEvent(event: VoiceRoomUserTakeSeatEvent) {// 用户上麦事件监听

        var seatInfo: RoomSeatInfo? =
            if (seatListAdapter != null && seatListAdapter!!.datas != null) seatListAdapter!!.datas?.get(
                event.index - 1
            ) else null
        if (seatInfo != null) {
            seatInfo.seatState = RoomSeatState.SEAT_STATE_TAKE;
            seatInfo.userInfo = VoiceRoomUserInfo(
                event.uid,
                event.nick,
                event.avatar,
                event.index,
                event.aperture,
                event.decoration
            )
            seatListAdapter?.notifyItemChanged(event.index - 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserLeaveSeatEvent(event: VoiceRoomUserLeaveSeatEvent) {// 用户下麦事件监听

        // Resets the seat to empty and drops its user. notifyItemChanged runs even when no entry
        // was found, and then only causes a redraw.
        var seatInfo: RoomSeatInfo? =
            if (seatListAdapter != null && seatListAdapter!!.datas != null) seatListAdapter!!.datas?.get(
                event.index - 1
            ) else null
        seatInfo?.let {
            seatInfo.seatState = RoomSeatState.SEAT_STATE_EMPTY
        }
        seatInfo?.let {
            seatInfo.userInfo = null
        }
        seatListAdapter?.notifyItemChanged(event.index - 1)
    }

    /**
     * Only code 200 is applied. Seats named in seat_guest are marked taken, and seats left out
     * keep their current state rather than being emptied. With code 200 the whole list is redrawn
     * even when the seat list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) { // 房间麦序信息查询结果
        if (event.code == 200) {
            var seatInfoList: List<VoiceRoomUserInfo>? = event.mVoiceRoomSeatInfo?.seat_guest
            if (!FP.empty(seatInfoList)) {
                for (seatInfo in seatInfoList!!) {// 遍历用户麦序信息
                    var seatTmp =
                        if (seatListAdapter != null && seatListAdapter!!.datas != null) seatListAdapter!!.datas?.get(
                            seatInfo.index - 1
                        ) else null
                    if (seatTmp != null) {
                        // 修改状态为非空麦位
                        seatTmp.seatState = RoomSeatState.SEAT_STATE_TAKE;
                        seatTmp.userInfo = VoiceRoomUserInfo(
                            seatInfo.uid,
                            seatInfo.nick,
                            seatInfo.avatar,
                            seatInfo.index,
                            seatInfo.aperture,
                            seatInfo.decoration
                        )
                    }

                }
            }
            seatListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Eight empty entries, where entry i stands for seat i + 1; the grid and all index arithmetic
     * assume this count.
     */
    private fun getInitSeatList(): MutableList<RoomSeatInfo> {
        var list = ArrayList<RoomSeatInfo>()
        for (i in 0..7) {
            list.add(RoomSeatInfo(RoomSeatState.SEAT_STATE_EMPTY, null))
        }
        return list
    }

    /**
     * index is the 1-based seat. A block value of 2 makes the lock button read "解封" and hides the
     * mute button with its divider; otherwise the lock button reads "封麥" and the mute text follows
     * the mute flag. With no right info, the labels keep their layout defaults. The owner sees the
     * music button but no take-seat button, and other users (managers) see the reverse.
     */
    fun initOwSeatManagerView(contentView: View, index: Int) {

        // 麦位权限信息
        var seatRightInfo = VoiceRoomCore.getSeatRightInfo(index)
        var takeSeatBtn = contentView.findViewById<TextView>(R.id.tv_take_seat_button)
        var baorenSeatBtn = contentView.findViewById<TextView>(R.id.tv_baoren_button)
        var muteSeatBtn = contentView.findViewById<TextView>(R.id.tv_mic_mute_button)
        var lockSeatBtn = contentView.findViewById<TextView>(R.id.tv_mic_lock_button)
        var musicSeatBtn = contentView.findViewById<TextView>(R.id.tv_music_button)
        var verDivView0 = contentView.findViewById<View>(R.id.v_vertical_divider_0)
        var verDivView1 = contentView.findViewById<View>(R.id.v_vertical_divider_1)
        var verDivView2 = contentView.findViewById<View>(R.id.v_vertical_divider_2)
        var verDivView3 = contentView.findViewById<View>(R.id.v_vertical_divider_3)
        if (seatRightInfo != null) {
            if (seatRightInfo.block == 2) {
                lockSeatBtn.text = "解封"
                muteSeatBtn.visibility = View.GONE;
                verDivView2.visibility = View.GONE;
            } else {
                lockSeatBtn.text = "封麥"
                muteSeatBtn.text = if (seatRightInfo.mute) "開麥" else "靜麥"
                muteSeatBtn.visibility = View.VISIBLE;
                verDivView2.visibility = View.VISIBLE;
            }
            musicSeatBtn.text = if (seatRightInfo.music == 2) "關音樂" else "開音樂";
        }
        if (UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()
        ) {
            musicSeatBtn.visibility = View.VISIBLE
            verDivView3.visibility = View.VISIBLE
            takeSeatBtn.visibility = View.GONE
            verDivView0.visibility = View.GONE;
        } else {
            musicSeatBtn.visibility = View.GONE
            verDivView3.visibility = View.GONE
            takeSeatBtn.visibility = View.VISIBLE
            verDivView0.visibility = View.VISIBLE;
        }
    }

    /**
     * position is the 1-based seat index. Nothing is sent without a current user. A toast reports
     * failure on an IO error or on a response code other than 200. A success leaves the grid
     * unchanged, because only the event handlers in this class update seat entries.
     */
    fun userTakeSeat(position: Int, myInSeat: Boolean) {
        val user = UserInfoManager.getInstance().user

        user?.let {
            VoiceRoomCore.takeSeat(user!!.uid, position, null, object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    responseBody?.run {
                        var code: Int = this.getIntValue("code")
                        if (code != 200) {
                            Logger.e("takeSeat code=" + code)
                            CommonToast.show("上麥失敗")
                        }
                    }
                }

                override fun onFailure(e: IOException?) {
                    Logger.e("", e)
                    CommonToast.show("上麥失敗")
                }

            })
        }
    }

    /**
     * A logged-in user who taps their own seat gets the self-management dialog with their uid and
     * seat index. Any other tap, including one from a user who is not logged in, shows the
     * occupant's basic card, with uid 0 if the seat has no user. No dialog opens while the
     * fragment is detached from its activity.
     */
    fun onSeatUserClick(seatInfo: RoomSeatInfo) {
        if (UserInfoManager.getInstance().isLogin) {
            var loginUserId: Long = UserInfoManager.getInstance().loginUserId
            if (seatInfo.userInfo != null && loginUserId == seatInfo.userInfo!!.uid) {
                if (activity != null) {
                    UserSelfManagerDialog.show(
                        activity!!,
                        activity!!.supportFragmentManager,
                        if (seatInfo.userInfo != null) seatInfo.userInfo!!.uid else 0L,
                        if (seatInfo.userInfo != null) seatInfo.userInfo!!.index else 0
                    )
                }
            } else {
                if (activity != null) {
                    BasicUserInfoCard.show(
                        activity!!,
                        activity!!.supportFragmentManager,
                        if (seatInfo.userInfo != null) seatInfo.userInfo!!.uid else 0L
                    );
                }
            }
        } else {
            if (activity != null) {
                BasicUserInfoCard.show(
                    activity!!,
                    activity!!.supportFragmentManager,
                    if (seatInfo.userInfo != null) seatInfo.userInfo!!.uid else 0L
                );
            }
        }
    }

}
