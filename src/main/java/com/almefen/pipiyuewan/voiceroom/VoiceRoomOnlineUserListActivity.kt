/*
 * Shows the current room's online members and, when opened in 抱人上麥 mode, lets the user pick one to
 * pull onto a given seat. onCreate reads the mode and target seat from the intent, wires the views
 * and queues the first load. refreshOnlineUserList fetches the members and, in that mode, keeps
 * only people who are neither the owner nor seated. updateOnlineUser then moves the owner to the
 * top and hands the list to the adapter. A tap on a row or an ID typed into the search dialog ends
 * in pullUserToSeat, which closes the page once the server accepts.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserLeaveEvent
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.widgt.CommonInputDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 队内成员列表页，包含了包人上麦的展示和处理
 */
class VoiceRoomOnlineUserListActivity : UmengBaseActivity() {

    /**
     * Intent keys read in onCreate; callers set them to open the page in 抱人上麥 mode for a given
     * seat.
     */
    companion object {
        const val TAG = "VoiceRoomOnlineUserList"

        // 是否是包人上麦模式，为true时展示该页面会有包人上麦的交互行为
        const val KEY_BAOREN = "key_baoren"

        // 当此页面是包人上麦模式时，包人上麦的目标麦位端位置
        const val KEY_BAOREN_INDEX = "key_baoren_index"
    }

    /**
     * Set once in onCreate; it decides the title, the search button, the list filter and whether
     * row taps do anything.
     */
    private var isBaorenMode = false
    private lateinit var userListAdapter: RoomOnlineUserListAdapter
    /**
     * Stays -1 when the intent does not carry a seat, and is then sent as -1 to owPullSeat.
     */
    private var baorenIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra falls back to normal list mode and seat -1.
        isBaorenMode = intent?.getBooleanExtra(KEY_BAOREN, false) ?: false
        baorenIndex = intent?.getIntExtra(KEY_BAOREN_INDEX, -1) ?: -1
        setContentView(R.layout.activity_voice_room_online_user_list)
        findViewById<TextView>(R.id.tv_online_user_list_title)?.text =
            if (isBaorenMode) "要抱誰上麥？" else VoiceRoomCore.getCacheRoomInfo()?.title
        findViewById<ImageView>(R.id.iv_search_user)?.visibility =
            if (isBaorenMode) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_search_user)?.setOnClickListener {
            searchUserPullToSeat()
        }
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener { finish() }

        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setOnRefreshListener {
            setIsRefreshing(true)
            refreshOnlineUserList()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setProgressViewOffset(
            true,
            -90,
            100
        )
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.setColorSchemeResources(R.color.select_color)
        // Starts empty; the list is filled only when refreshOnlineUserList succeeds.
        userListAdapter = RoomOnlineUserListAdapter(this, emptyList())
        userListAdapter.setOnItemClickListener(onUserClickListener)
        findViewById<RecyclerView?>(R.id.room_online_user_list)?.let {
            it.adapter = userListAdapter
            it.layoutManager = LinearLayoutManager(this)
        }
        // Posting runs the first load after the current message on the view's queue, not inside
        // onCreate; unlike a pull-down, it does not set the spinner first.
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.post {
            refreshOnlineUserList()
        }
    }

    /**
     * Delivered on the main thread, so the adapter's list can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomUserLeaveEvent(event: VoiceRoomUserLeaveEvent) {
        // Looks the leaver up by equality with a User built from only the uid, so the match
        // depends on User equality.
        val index = userListAdapter.datas.indexOf(User(event.userUid))
        // Any position may be removed, including position 0; after updateOnlineUser that is where
        // the owner's row sits whenever the owner is online.
        if (index != -1) {
            userListAdapter.datas.removeAt(index)
            userListAdapter.notifyDataSetChanged()
        }
    }

    private val onUserClickListener = object : MultiItemTypeAdapter.OnItemClickListener {
        override fun onItemClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) {
            // In normal mode taps are ignored; the list is only for viewing.
            if (isBaorenMode) {
                val user = userListAdapter.datas[position]
                pullUserToSeat(user)
            }
        }

        override fun onItemLongClick(view: View?, holder: RecyclerView.ViewHolder?, position: Int) =
            false
    }

    /**
     * Asks the server to move the user onto seat baorenIndex. It finishes the page only when the
     * response code is 200; otherwise it shows the server's desc and the page stays open.
     */
    private fun pullUserToSeat(user: User) {
        RoomService.owPullSeat(
            VoiceRoomCore.getCurrentRoomId(),
            user.getUserNum(),
            baorenIndex,
            object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e("owPullSeat onFailure", e)
                    CommonToast.show("服務器異常，抱人上麥失敗")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    if (responseBody?.getIntValue("code") == 200) {
                        CommonToast.show("已將用戶${user.nick}抱上麥")
                        finish()
                    } else {
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }

            })
    }

    private fun searchUserPullToSeat() {
        CommonInputDialog.show(this,
            supportFragmentManager,
            "請輸入用戶ID",
            "在此輸入ID",
            "取消",
            "抱TA上麥",
            InputType.TYPE_CLASS_NUMBER,
            object : CommonInputDialog.OnConfirmOrCancelListener {
                // The ID is looked up only among the members loaded now, not on the server. It
                // returns true only when a match was found and the pull request was sent.
                override fun onConfirm(text: String): Boolean {
                    if (FP.empty(text)) {
                        CommonToast.show("用戶ID不能為空")
                        return false
                    }
                    val userNum = text.toLongOrNull() ?: run {
                        CommonToast.show("沒有找到這個用戶")
                        return false
                    }
                    val users = userListAdapter.datas
                    // A User holding only the typed number serves as the key for indexOf.
                    val index = users.indexOf(User().apply { this.setUserNum(userNum) })
                    if (index != -1) {
                        pullUserToSeat(users[index])
                        return true
                    } else {
                        CommonToast.show("沒有找到這個用戶")
                    }
                    return false
                }

                override fun onCancel() {
                }
            })
    }

    private fun setIsRefreshing(refresh: Boolean) {
        findViewById<SwipeRefreshLayout?>(R.id.swipe_layout)?.isRefreshing = refresh
    }

    private fun refreshOnlineUserList() {
        RoomService.queryOnlineUserList(
            VoiceRoomCore.getCurrentRoomId(),
            object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Log.e(TAG, "refreshOnlineUserList onFailure", e)
                    setIsRefreshing(false)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Log.d(TAG, "refreshOnlineUserList onSuccess=${responseBody?.toJSONString()}")
                    val code = responseBody?.getIntValue("code")
                    // The spinner is cleared before the code check, so it also stops when the
                    // server rejects the request.
                    setIsRefreshing(false)
                    if (code != 200) {
                        CommonToast.show(responseBody?.getString("desc"))
                        return
                    }
                    val users = mutableListOf<User>()
                    val members = responseBody!!.getJSONObject("data").getJSONArray("members")
                    val len = members.size
                    for (i in 0 until len) {
                        val user = members.getObject(i, User::class.java)
                        // In 抱人上麥 mode the owner and anyone already on a seat are left out, since
                        // they cannot be pulled.
                        if (isBaorenMode) {
                            if (user.uid != VoiceRoomCore.getRoomOwId() && !VoiceRoomCore.isUserInSeat(
                                    user.uid
                                )
                            ) {
                                users.add(user)
                            }
                        } else {
                            users.add(user)
                        }
                    }
                    updateOnlineUser(users)
                }
            })
    }

    /**
     * Moves the owner's entry to the front. For example, [A, Owner, B] becomes [Owner, A, B]; if
     * the owner is absent the order is kept.
     */
    private fun updateOnlineUser(onlineUserList: MutableList<User>) {
        val user = User().apply {
            this.setUid(VoiceRoomCore.getRoomOwId())
        }
        val index = onlineUserList.indexOf(user)
        if (index != -1) {
            onlineUserList.add(0, onlineUserList.removeAt(index))
        }
        // The empty-state text is only managed in 抱人上麥 mode, where filtering can leave nobody to
        // pick.
        if (isBaorenMode) {
            findViewById<TextView>(R.id.tv_baoren_empty)?.visibility =
                if (FP.empty(onlineUserList)) View.VISIBLE else View.GONE
        }
        userListAdapter.updateData(onlineUserList)
    }
}
