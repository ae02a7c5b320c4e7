/*
 * Builds the action list shown for one room user, identified by the uid passed to the static show
 * call. On view creation it subscribes to EventBus and requests that user's detail, and the
 * matching result event fills mUserInfo. The gift, pull-to-seat and chat-lock actions read the
 * user object, number and nickname from mUserInfo. initFuncItem chooses which actions appear from
 * whether the target is a room manager and whether the logged-in user owns the room. The chat-lock
 * row starts without a handler and is wired only after a server query returns the user's current
 * lock time, and most actions end by dismissing the dialog.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.NewProfileActivity
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.gift.BasicGiftPageDialog
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.ViewUtils
import java.io.IOException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 房间用户管理弹窗
 */
class RoomUserManagerDialog : BasicControlDialog(){

    companion object {
        const val TAG = "RoomUserManagerDialog"

        /**
         * 显示
         */
        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, userUid: Long) {
            val params = Bundle().apply {
                // The uid is stored under the key "BasicControlDialog", which BasicControlDialog
                // reads back into mUid.
                putLong("BasicControlDialog", userUid)
            }
            ViewUtils.showPopupComponent(activity, manager, params, RoomUserManagerDialog::class.java, TAG)
        }
    }

    /**
     * Null until the detail event for mUid arrives, and null again after the view is destroyed;
     * actions tapped before the event arrives see null.
     */
    private var mUserInfo:User? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes before the detail request so that a result event posted for it can be
        // received; it is undone in onDestroyView.
        EventBus.getDefault().register(this)
        UserInfoManager.getInstance().getUserDetailInfo(mUid,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.mUserInfo = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Rows are added in this order: gift, profile, pull to seat, chat lock when allowed, kick when
     * allowed, then cancel.
     */
    override fun initFuncItem() {
            //根据用户身份
            val compareToFirst = mUid.compareTo(VoiceRoomCore.getRoomOwId())
            val isRoomManager = VoiceRoomCore.isRoomManager(mUid)

            //根据自身身份
            val loginUserId = UserInfoManager.getInstance().getLoginUserId()
            val curLoginUserIdentityFlag = loginUserId.compareTo(VoiceRoomCore.getRoomOwId())
            VoiceRoomCore.isRoomManager(loginUserId)
            addFuncItem("送禮物", "#333333") {
                gotoGiftPage()
            }
            addFuncItem("看資料", "#333333") {
                gotoUserProfileActivity()
                dismissAllowingStateLoss()
            }
            addFuncItem("抱TA上麥", "#333333") {
                // A user who is already seated is not pulled again; the dialog only closes with a
                // notice.
                if (VoiceRoomCore.isUserInSeat(mUid)) {
                    CommonToast.show("用戶已經在麥上")
                    dismissAllowingStateLoss()
                    return@addFuncItem
                }
                // If the user detail has not loaded, uid stays 0 and no request is sent, but the
                // dialog still closes below.
                val uid = mUserInfo?.userNum ?: 0
                val userNickname = mUserInfo?.nick
                if (uid != 0L) {
                    val roomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
                    val seatGuest = roomSeatInfo?.seat_guest
                    // Picks the lowest seat from 1 to 8 that has no guest with that index. With
                    // guests at 1 and 2, i=1 and i=2 each set -1, then i=3 finds no guest and sets
                    // 3. If all eight seats are taken, the loop ends on -1. With no guest list at
                    // all, seat 1 is used, and guest indexes outside 1 to 8 are never matched.
                    var seatNo = 1
                    if (!seatGuest.isNullOrEmpty()) {
                        for (i in 1..8) {
                            var seatInfo:VoiceRoomUserInfo? = null
                            for (guest in seatGuest) {
                                if (guest.index == i) {
                                    seatInfo = guest
                                    break
                                }
                            }
                            if (seatInfo == null) {
                                seatNo = i
                                break
                            }
                            seatNo = -1
                        }
                    }
                    if (seatNo != -1) {
                        // The request is asynchronous, and the dialog is dismissed right after it
                        // is sent, so the outcome is shown only as a toast.
                        RoomService.owPullSeat(VoiceRoomCore.getCurrentRoomId(),uid,seatNo,object : RestRequestCallback{
                            override fun onFailure(e: IOException?) {
                                Logger.e("owPullSeat onFailure",e)
                                CommonToast.show("服務器異常，抱人上麥失敗")
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                // Only code 200 counts as success; any other code, or a null body,
                                // shows the server's desc field instead.
                                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                    CommonToast.show("已將用戶${userNickname}抱上麥")
                                } else {
                                    CommonToast.show(responseBody?.getString("desc"))
                                }
                            }
                        })
                    } else {
                        CommonToast.show("無空閒麥位")
                    }
                }
                dismissAllowingStateLoss()
            }

            //房管无法禁言，只有房主才可以禁言
            if(isRoomManager){
                // For a manager target, the row is added only when the logged-in user is the
                // owner. For any other target, it is added for everyone.
                if(UserInfoManager.getInstance().getLoginUserId() == VoiceRoomCore.getRoomOwId()){
                    // addFuncItem returns the row view with no click action, and
                    // queryUserChatLockTime later sets its label and handler.
                    queryUserChatLockTime(addFuncItem("禁止公屏發言", "#333333", null))
                }
            }else{
                queryUserChatLockTime(addFuncItem("禁止公屏發言", "#333333", null))
            }

            // Managers get no kick row. The kick goes through VoiceRoomCore and does not wait for
            // a reply before closing.
            if(!isRoomManager){
                addFuncItem("踢出房間", "#333333") {
                    VoiceRoomCore.owTakeOffRoom(mUid)
                    dismissAllowingStateLoss()
                }
            }

            addFuncItem("取消", "#999999") {
                dismissAllowingStateLoss()
            }
    }

    /**
     * Until the server answers, the row keeps its initial label and does nothing when tapped. A
     * failure or a non-200 code falls back to offering the lock action.
     */
    private fun queryUserChatLockTime(lockChatView: View) {
        RoomService.getRoomUserChatLockTimeInSeconds(VoiceRoomCore.getCurrentRoomId(),mUid,object : RestRequestCallback{
            override fun onFailure(e: IOException?) {
                Logger.e("queryUserChatLockTime onFailure",e)
                lockUserChatLogic(lockChatView)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    //大于零表示禁言中，否则不禁言。
                    if(responseBody.getJSONObject("data").getIntValue("chatLockTimeInSeconds") > 0){
                        unLockUserChatLogic(lockChatView)
                    }else{
                        lockUserChatLogic(lockChatView)
                    }
                } else {
                    lockUserChatLogic(lockChatView)
                }
            }
        })
    }

    private fun lockUserChatLogic(lockChatView: View) {
        lockChatView.findViewById<TextView>(R.id.tv_basic_control_button).text = "禁止公屏發言"
        lockChatView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val userNick = mUserInfo?.nick
                // Locks chat for 15 * 60 = 900 seconds. The nickname is read at tap time, so it is
                // null if the detail never arrived.
                RoomService.lockRoomUserChat(VoiceRoomCore.getCurrentRoomId(),mUid,true,15 * 60L,object : RestRequestCallback{
                    override fun onFailure(e: IOException?) {
                        Logger.e("lockRoomUserChat onFailure",e)
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("禁止${userNick}公屏發言成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }
                })
                dismissAllowingStateLoss()
            }
        })
    }

    private fun unLockUserChatLogic(lockChatView: View) {
        lockChatView.findViewById<TextView>(R.id.tv_basic_control_button).text = "允許公屏發言"
        lockChatView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                val userNick = mUserInfo?.nick
                // Unlocking sends false with a duration of 0.
                RoomService.lockRoomUserChat(VoiceRoomCore.getCurrentRoomId(),mUid,false,0L,object : RestRequestCallback{
                    override fun onFailure(e: IOException?) {
                        Logger.e("lockRoomUserChat onFailure",e)
                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            CommonToast.show("允許${userNick}公屏發言成功")
                        } else {
                            CommonToast.show(responseBody?.getString("desc"))
                        }
                    }
                })
                dismissAllowingStateLoss()
            }
        })
    }

    private fun gotoUserProfileActivity() {
        // Only mUid is passed, so this action works even before mUserInfo has loaded.
        var intent = Intent(context,NewProfileActivity::class.java)
        intent.putExtra("uid_key",mUid)
        startActivity(intent)
    }

    private fun gotoGiftPage() {
        val activity = activity
        // If the detail has not arrived yet, the tap does nothing and the dialog stays open,
        // unlike the other actions.
        if(activity != null && mUserInfo != null){
            mUserInfo?.let {
                BasicGiftPageDialog.show(
                    activity,
                    activity.supportFragmentManager,
                    mUid,
                    it,
                    null
                )
            }
            dismissAllowingStateLoss()
        }
    }

    /**
     * 查询用户详细信息结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryUserDetailInfoResult(event: Event.QueryUserDetailInfoResultEvent) {
        val userInfo = event.mUserDetail
        // Only the detail of the user this dialog is for is taken. Delivered on the main thread,
        // so this assignment does not race the click handlers that read mUserInfo.
        if (userInfo?.user?.uid != mUid) return
        mUserInfo = userInfo.user
    }
}
