/*
 * Screen for making one seated guest of the current voice room a room manager for a chosen
 * duration. onCreate binds eight seat views, fills them from the cached seat info, and wires seat
 * clicks, the time picker and the submit button. A seat click toggles the single choice kept in
 * mSelectedUser, and the time dialog writes managerTime. addManager sends both with the current
 * room id and closes the screen on code 200.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.voiceroom.widget.ManagerTimeSelectDialog
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerSelectView
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerState

import java.io.IOException

class AddRoomManagerOnSeatActivity : UmengBaseActivity() {
    /**
     * Eight seat views in layout order, so list position i shows the guest whose seat index is i +
     * 1.
     */
    private val memberSelectViewList = mutableListOf<RoomManagerSelectView>()
    /**
     * The single guest chosen for promotion; null means none, and only one may be chosen at a
     * time.
     */
    private var mSelectedUser: VoiceRoomUserInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_room_manager_on_seat)
        findViewById<ImageView?>(R.id.iv_button_back)?.setOnClickListener { finish() }

        //add all room member selected view
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_1)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_2)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_3)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_4)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_5)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_6)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_7)!!)
        memberSelectViewList.add( findViewById<RoomManagerSelectView?>(R.id.pk_member_8)!!)

        // set click listener
        for (memberSelectView in memberSelectViewList) {
            // The cast holds because every listener here is attached to a RoomManagerSelectView.
            memberSelectView.setOnClickListener{ onMemberSelectViewClick(it as RoomManagerSelectView) }
        }

        // set data
        var roomSeatInfo = VoiceRoomCore.getCacheRoomSeatInfo()
        // With no cached seat info or no guests, all eight views keep their layout state.
        if (roomSeatInfo != null) {
            var userList = roomSeatInfo.seat_guest
            if (!FP.empty(userList) ) {
                for (userInfo in userList!!) {
                    // Seat index is 1-based: a guest at index 3 fills pk_member_3 at list position
                    // 2. Since mSelectedUser is still null here, each guest shows as either in the
                    // manager list or not selected.
                    memberSelectViewList[userInfo.index - 1].updateState(userInfo, getUserState(userInfo))
                }
            }
        }

        //add manager
        findViewById<TextView?>(R.id.tv_add_manager_button)?.apply {
            setOnClickListener { addManager() }
        }

        ////////////////// setting manager time
        findViewById<TextView?>(R.id.et_manager_time)?.setOnClickListener {
            ManagerTimeSelectDialog.show(
                this,
                supportFragmentManager,
                object : ManagerTimeSelectDialog.OnTimeSelectedListener {
                    override fun onSelected(time: Long, content: String) {
                        // Keeps the chosen duration for addManager and shows its label in the
                        // field.
                        managerTime = time
                        findViewById<TextView?>(R.id.et_manager_time)?.text = content
                    }
                })
        }
    }

    private fun addManager() {
        if (mSelectedUser == null) {
            CommonToast.show("請選擇要添加的用戶")
            return
        }

        // Sends the current room id, the chosen uid and managerTime; a network failure is only
        // logged, so the screen stays open.
        RoomService.setManager(VoiceRoomCore.getCurrentRoomId(), mSelectedUser!!.uid, managerTime, object : RestRequestCallback {
            override fun onFailure(error: IOException?) {
                Logger.e("setManager onFailure", error)
            }

            override fun onSuccess(data: JSONObject?) {
                Logger.json(data?.toJSONString())
                // Only code 200 closes the screen; any other code, or a null body, shows the
                // server's desc.
                if (data?.getIntValue("code") == 200) {
                    CommonToast.show("設置成功")
                    this@AddRoomManagerOnSeatActivity.finish()
                } else {
                    CommonToast.show(data?.getString("desc"))
                }
            }
        })
    }



    //////////////////////////////////////////////////////////////////////// click listener
    private fun onMemberSelectViewClick(roomManagerSelectView: RoomManagerSelectView) {
        // Seats already in the manager list and empty seats ignore clicks.
        when(roomManagerSelectView.state) {
            RoomManagerState.STATE_IN_MANAGER_LIST -> {}
            RoomManagerState.STATE_NOT_SELECTED -> {
                if (mSelectedUser == null) {
                    mSelectedUser = roomManagerSelectView.userInfo
                    roomManagerSelectView.updateState(mSelectedUser, RoomManagerState.STATE_SELECTED)
                } else {
                    // A second seat cannot be chosen until the first is clicked again to clear it.
                    CommonToast.show("每次只能添加一個管理員")
                }
            }
            RoomManagerState.STATE_SELECTED -> {
                mSelectedUser = null
                roomManagerSelectView.updateState(roomManagerSelectView.userInfo, RoomManagerState.STATE_NOT_SELECTED)
            }
            RoomManagerState.STATE_EMPTY ->{

            }
        }

    }

    /**
     * Checks run in order, so a guest who is already a manager shows as such even if selected;
     * null means an empty seat.
     */
    private fun getUserState(userInfo: VoiceRoomUserInfo?) : RoomManagerState{
        if (userInfo == null) {
            return RoomManagerState.STATE_EMPTY
        }else if (VoiceRoomCore.isRoomManager(userInfo.uid)) {
            return RoomManagerState.STATE_IN_MANAGER_LIST
        }else if (userInfo == mSelectedUser) {
            return RoomManagerState.STATE_SELECTED
        }else
            return RoomManagerState.STATE_NOT_SELECTED
    }

    /**
     * Starting duration sent when the time dialog is never used; each dialog choice replaces it.
     */
    private var managerTime : Long  = 3600
}
