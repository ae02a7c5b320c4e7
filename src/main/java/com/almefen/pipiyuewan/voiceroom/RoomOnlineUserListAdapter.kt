/*
 * Binds each user in a voice room's online list to one row showing avatar, nickname, intro and a
 * role badge chosen from VoiceRoomCore state. Tapping the avatar opens that user's profile.
 * Tapping the kick button asks for confirmation in a dialog, then asks RoomService to remove the
 * user, and shows a toast on failure or on a reply whose code is not 200.
 */
package com.almefen.pipiyuewan.voiceroom

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

/**
 * Describe: 房间在线用户列表适配器
 */
class RoomOnlineUserListAdapter(context: Context, data: List<User>) : MultiItemTypeAdapter<User>(context, data) {

    /**
     * Registers the adapter's only delegate at construction, so every row uses the same layout and
     * is bound by updateView.
     */
    init {
        addItemViewDelegate(object : ItemViewDelegate<User> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_online_user
            }

            override fun isForViewType(item: User?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: User?, position: Int) {
                updateView(holder, t)
            }

        })
    }

    /**
     * Replaces the list reference and redraws every row, with no change events for individual
     * items.
     */
    fun updateData(data: List<User>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, user: User?) {
        val userId = user?.uid
        val audience_userImg = holder?.getView<CircleImageView>(R.id.headImg)
        ImageUtil.loadImage(holder?.itemView?.context, user?.avatar, R.mipmap.default_avatar, audience_userImg)
        holder?.getView<TextView>(R.id.tv_user_nick)?.text = user?.nick
        holder?.getView<TextView>(R.id.tv_user_sign)?.text = user?.intro
        val tv_role = holder?.getView<TextView>(R.id.tv_user_role_type)
        val tv_kickOff = holder?.getView<View>(R.id.iv_kick_off_user_button)
        when {
            // The cases are tested in order, so an owner who also holds a seat gets the owner
            // badge, and only users who are neither owner nor seated reach the kick-button branch.
            user?.uid == VoiceRoomCore.getRoomOwId() -> {
                tv_role?.setBackgroundResource(R.drawable.bg_user_role_type_ow)
                tv_role?.visibility = View.VISIBLE
                tv_role?.text = "房主"
                tv_kickOff?.visibility = View.GONE
            }
            // A missing uid is checked as 0L. Seated guests, like the owner, never get a kick
            // button, whoever is logged in.
            isIsSeat(userId ?: 0L) -> {
                tv_role?.setBackgroundResource(R.drawable.bg_user_role_type_manager)
                tv_role?.visibility = View.VISIBLE
                tv_role?.text = "上麥"
                tv_kickOff?.visibility = View.GONE
            }
            else -> {
                tv_role?.visibility = View.GONE
                // Only the room owner or a room manager may kick users out
                val loginUserId = UserInfoManager.getInstance().loginUserId
                if (loginUserId != VoiceRoomCore.getRoomOwId() && !VoiceRoomCore.isRoomManager(loginUserId)) {
                    tv_kickOff?.visibility = View.GONE
                } else {
                    tv_kickOff?.visibility = View.VISIBLE
                }
            }
        }

        // Listeners are set again on every bind because recycled holders would otherwise keep the
        // previous row's user.
        audience_userImg?.setOnClickListener {
            ActivityUtil.gotoUserProfileActivity(it.context, user?.uid ?: 0L)
        }
        tv_kickOff?.setOnClickListener {
            // This cast needs the adapter's context to be a UmengBaseActivity; any other Context
            // throws ClassCastException when kick is tapped.
            CommonOkCancelDialog.show(mContext as Activity, (mContext as UmengBaseActivity).supportFragmentManager, "提示",
                    "確定將${user?.nick}踢出房間嗎？", "取消", "確定", object : CommonOkCancelDialog.OkCancelListener {
                override fun onOk() {
                    val currentRoomId = VoiceRoomCore.getCurrentRoomId()
                    // Sends the current room id and the target uid, or 0 when the uid is null. The
                    // list itself is not changed here.
                    RoomService.owTakeOffRoom(currentRoomId, user?.uid ?: 0L, object : RestRequestCallback {
                        override fun onFailure(e: IOException?) {
                            Logger.e("owTakeOffRoom onFailure", e)
                            CommonToast.show("踢出房間失敗")
                        }

                        override fun onSuccess(responseBody: JSONObject?) {
                            Logger.json(responseBody?.toJSONString())
                            // A null body, or any code other than 200, shows the server's desc
                            // text; a 200 reply shows nothing.
                            if (responseBody == null || responseBody.getIntValue("code") != 200) {
                                CommonToast.show(responseBody?.getString("desc"))
                            }

                        }

                    })
                }

                override fun onCancel() {
                }

            })
        }
    }

    /**
     * 是否上麦
     */
    private fun isIsSeat(uid: Long): Boolean {
        // Reads only the cached seat info, so the result is only as fresh as that cache. Null info
        // or an empty guest list gives false.
        val cacheRoomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        cacheRoomSeatInfo?.seat_guest?.let {
            if (!FP.empty(it)) {
                // The probe carries only the uid plus placeholder fields, so whether it matches
                // depends on how VoiceRoomUserInfo defines equality.
                return it.contains(VoiceRoomUserInfo(uid, "", "", -1))
            }
        }
        return false
    }


}
