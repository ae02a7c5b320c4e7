/*
 * Runs a voice room screen. On creation it reads a room id from the launching intent, asks
 * VoiceRoomCore to join that room, and mounts six fragments into fixed layout areas. After that it
 * responds to EventBus events on the main thread. Room info results fill in the title, the lock
 * icon and the theme background. Kick-off and leave events aimed at the logged-in user close the
 * screen. Room action events carry a URI whose authority and path choose a balance page, a web bar
 * or a tip dialog. The music-right flag is shared between an event handler and onResume so that
 * its notice waits until the screen is in front.
 */
package com.almefen.pipiyuewan.voiceroom

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.event.MusicRightRemoveEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomThemeInfoChangeEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserKickOffEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomUserLeaveEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.StringUtil
import com.almefen.pipiyuewan.voiceroom.bottomcomponent.VoiceRoomBottomFragment
import com.almefen.pipiyuewan.voiceroom.chatcomponent.VoiceRoomChatFragment
import com.almefen.pipiyuewan.voiceroom.event.RoomActionEvent
import com.almefen.pipiyuewan.voiceroom.seatcomponent.VoiceRoomSeatFragment
import com.almefen.pipiyuewan.voiceroom.topcomponent.VoiceRoomTopFragment
import com.almefen.pipiyuewan.voiceroom.widget.NormalUserFuncDialog
import com.almefen.pipiyuewan.voiceroom.widget.RoomOwFuncDialog
import com.almefen.pipiyuewan.voiceroom.widget.dialog.DialogLinkManager
import com.almefen.pipiyuewan.voiceroom.widget.dialog.OkCancelDialogListener
import com.almefen.pipiyuewan.voiceroom.widget.dialog.WebBarFragment1
import com.almefen.pipiyuewan.voiceroom.widget.dialog.WebBarFragment2
import com.almefen.pipiyuewan.voiceroom.widget.dialog.WebBarFragment3
import com.almefen.pipiyuewan.widgt.CommonOkDialog
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewVoiceRoomActivity: UmengBaseActivity() {

    companion object {
        const val TAG = "NewVoiceRoomActivity"
    }

    /**
     * Set from the "roomId" extra in initIntent.
     */
    private var roomId: String? = null
    /**
     * 是否要显示音乐权限移除的弹窗
     */
    private var needShowMusicRightRemoveTips : Boolean = false

    /**
     * Recomputed on every successful room info result by comparing the room's owUid with the
     * logged-in user's uid; it stays false when no user object is present.
     */
    private var isOwner : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_voice_room)
        // Keeps the display awake while the room is open; onDestroy clears the same flag before
        // the activity is torn down.
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initIntent runs before initView; when the id is missing it calls finish, but initView
        // still runs in this same call and adds the fragments.
        initIntent()
        initView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Runs the same intent reading and join step again, on the new intent; the fragments are
        // not re-added, because initView is only called from onCreate.
        initIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Set by onMusicRightRemoveEvent while the screen was in the background; it is cleared
        // after showing, so several such events collapse into a single dialog.
        if(needShowMusicRightRemoveTips) {
            CommonOkDialog.show(
                this,
                supportFragmentManager,
                "提示",
                "你的音樂權限已被移除",
                "確定",
                object : CommonOkDialog.OkListener {
                    override fun onOk() {
                    }
                })
            needShowMusicRightRemoveTips = false
        }
    }

    override fun onDestroy() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMusicRightRemoveEvent(event : MusicRightRemoveEvent){
        // Records the event only when isResume is false; the dialog is then shown by the next
        // onResume.
        if(!isResume) {
            needShowMusicRightRemoveTips = true
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKickOffEvent(event: VoiceRoomUserKickOffEvent){
        val kickOffUserUid = event.userUid
        // The event arrives for any user, so only a match with the logged-in user's id sends this
        // screen home and finishes it.
        if(kickOffUserUid == UserInfoManager.getInstance().loginUserId){
            //踢出房间
            ActivityUtil.kickoffRoomGotoHomeActivity(this@NewVoiceRoomActivity)
            this@NewVoiceRoomActivity.finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLeaveRoomEvent(event: VoiceRoomUserLeaveEvent) {
        val kickOffUserUid = event.userUid
        if(kickOffUserUid == UserInfoManager.getInstance().loginUserId){
            // Leaves the room in the core right away, while the activity itself finishes only when
            // the user taps the dialog button.
            VoiceRoomCore.leaveRoom(null, 0L)
            //踢出房间
            CommonOkDialog.show(
                this@NewVoiceRoomActivity,
                supportFragmentManager,
                "提示",
                "你被房主踢出了房間",
                "我知道了",
                object : CommonOkDialog.OkListener {
                    override fun onOk() {
                        this@NewVoiceRoomActivity.finish()
                    }
                }
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        // Any code other than 200, or a 200 without room info, shows the same "room closed" toast,
        // and the screen stays open.
        if (event.code == 200) {
            val roomInfo = event.mRoomInfo
            if (roomInfo != null) {
                roomInfo.theme?.let { theme ->
                    if (theme.id > 0) {
                        ImageUtil.loadImage(this, theme.link, R.drawable.room_default_background_image, findViewById(R.id.voice_room_theme_bg))
                    }
                }

                // 房间名
                val title = roomInfo.title
                // An empty title keeps whatever text the view already shows.
                if (!StringUtil.isEmpty(title)) {
                    findViewById<TextView>(R.id.tv_room_title)?.setText(title)
                }
                // For example, owUid 1001 with a logged-in uid of 1001 gives true; with no user
                // object the null check makes it false without reading uid.
                isOwner = (UserInfoManager.getInstance().user != null && roomInfo.owUid == UserInfoManager.getInstance().user?.uid)
                findViewById<ImageView>(R.id.iv_room_lock_state)?.let {
                    it.visibility = if (roomInfo.hasPassword()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            } else {
                CommonToast.show("房間已下播，請到其它房間玩耍", Toast.LENGTH_LONG)
            }
        } else {
            CommonToast.show("房間已下播，請到其它房間玩耍", Toast.LENGTH_LONG)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomThemeInfoChange(event : VoiceRoomThemeInfoChangeEvent){
        // A positive id loads the theme link with the default drawable as placeholder; 0 or a
        // negative id resets to the default drawable directly.
        if(event.themeInfo.id > 0){
            ImageUtil.loadImage(this, event.themeInfo.link, R.drawable.room_default_background_image, findViewById(R.id.voice_room_theme_bg))
        }else{
            findViewById<ImageView>(R.id.voice_room_theme_bg)?.setImageResource(R.drawable.room_default_background_image)
        }
    }

    private fun initIntent(){
        roomId = intent?.getStringExtra("roomId")
        // An id that FP.empty rejects produces a toast and finish; otherwise the join uses the
        // logged-in user's uid, which is null when there is no user object.
        if(!FP.empty(roomId)){
            VoiceRoomCore.joinRoom(roomId!!, UserInfoManager.getInstance().user?.uid)
        }else{
            CommonToast.show("進入房間失敗，請稍後再試")
            finish()
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.button_back)?.setOnClickListener {
            this@NewVoiceRoomActivity.finish()
        }
        findViewById<ImageView>(R.id.button_room_func)?.setOnClickListener {
            showRoomFuncDialog()
        }

        //初始化对应的容器


        if (supportFragmentManager.findFragmentById(R.id.voice_room_top_area) != null) return
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.voice_room_top_area, VoiceRoomTopFragment.instance())
        transaction.add(R.id.voice_room_chat_area, VoiceRoomChatFragment.instance())
        transaction.add(R.id.voice_room_bottom_area, VoiceRoomBottomFragment.instance())
        transaction.add(R.id.voice_room_seat_area, VoiceRoomSeatFragment.instance())
        transaction.add(R.id.voice_room_full_screen_control_area, VoiceRoomFullScreenControlFragment.instance())
        transaction.add(R.id.voice_room_gift_anim_area, VoiceRoomGiftAnimationFragment.instance())
        transaction.commitNowAllowingStateLoss()
    }

    private fun showRoomFuncDialog(){
        // Ownership here is decided from VoiceRoomCore.roomOwId, not from the isOwner field filled
        // by room info results.
        if(UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()) {
            RoomOwFuncDialog.show(this@NewVoiceRoomActivity, supportFragmentManager)
        } else {
            NormalUserFuncDialog.show(this@NewVoiceRoomActivity, supportFragmentManager)
        }
    }


    private fun showActivityBar(
        url: String?,
        type: String?,
        w: String?,
        h: String?,
        bottom: String?,
        roomId: String?,
        x: String?,
        y: String?,
        layout: String?,
        cancleable: String?,
        single: String?, webTag: String?
    ) {
        val rid = VoiceRoomCore.getCurrentRoomId()
        Log.d(
            TAG, "showActivityBar currentRoomId: " + rid +
                    " url: " + url + " width: " + w + " height: " + h +
                    " bottom: " + bottom + "roomId: " + roomId +
                    "cancleable: " + cancleable + "single: " + single + "webTag: "
                    + webTag
        )
        // Only the exact string "1" gives true; null or any other value gives false.
        val isSingle = single == "1"
        if (url == null) {
            return
        }
        // A blank roomId matches any room; otherwise it must equal the current core room id, so
        // "abc" while the current room is "xyz" shows nothing.
        if (StringUtil.isBlank(roomId) || roomId == rid) {
            if (type != null) {
                // "2" opens WebBarFragment2 sized by w and h, "3" opens WebBarFragment1 with
                // position and layout; each returns so that the fallback below is skipped.
                when (type) {
                    "2" -> {
                        WebBarFragment2.show(
                            this,
                            this.supportFragmentManager,
                            w,
                            h,
                            url,
                            cancleable,
                            webTag,
                            isSingle
                        )
                        return
                    }
                    "3" -> {
                        WebBarFragment1.show(
                            this@NewVoiceRoomActivity,
                            this@NewVoiceRoomActivity.supportFragmentManager,
                            url,
                            w,
                            h,
                            x,
                            y,
                            layout,
                            cancleable,
                            webTag,
                            isSingle
                        )
                        return
                    }
                }
            }
            // Reached when type is null or not "2" or "3"; it opens WebBarFragment3 with empty
            // width and height strings. The bottom argument is only used in the log line.
            WebBarFragment3.show(
                this,
                this.getSupportFragmentManager(),
                url,
                "",
                "",
                cancleable,
                webTag,
                isSingle
            )
        }
    }

    @Throws(UnsupportedEncodingException::class)
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomActionEvent(actionEvent: RoomActionEvent) {
        val actInfo = actionEvent.actBarInfo
        val callback = actionEvent.callback
        Log.d(TAG, "onWebActBarEvent actInfo $actInfo callback: $callback")
        val data = Uri.parse(actInfo)
        val host = data.authority
        val path = data.path
        if (host != null) {
            when (host) {
                "Action" -> if ("/Goto" == path) {
                    val pageStr: String? = data.getQueryParameter("page")
                    if ("charge" == pageStr) {
                        ActivityUtil.gotoMyBalancePage(this.getApplicationContext(), callback)
                    }
                }
                "WebActBar" -> if ("/Room" == path) {
                    var encodedUrl: String? = data.getQueryParameter("url")
                    if (encodedUrl != null) {
                        encodedUrl = URLDecoder.decode(encodedUrl, "UTF-8")
                    }
                    val type: String? = data.getQueryParameter("type")
                    val w: String? = data.getQueryParameter("w")
                    val h: String? = data.getQueryParameter("h")
                    val bottom: String? = data.getQueryParameter("bottom")
                    val x: String? = data.getQueryParameter("x")
                    val y: String? = data.getQueryParameter("y")
                    val layout: String? = data.getQueryParameter("layout")
                    val cancleable: String? = data.getQueryParameter("cancleable")
                    val single: String? = data.getQueryParameter("single")
                    // The url parameter is decoded once more (it arrives encoded inside the
                    // link), and the whole actInfo string is passed as the web tag.
                    showActivityBar(
                        encodedUrl,
                        type,
                        w,
                        h,
                        bottom,
                        data.getQueryParameter("roomId"),
                        x,
                        y,
                        layout,
                        cancleable,
                        single,
                        actInfo
                    )
                }
                "TipDialog" -> {
                    val currentId = VoiceRoomCore.getCurrentRoomId()
                    val roomId: String? = data.getQueryParameter("roomId")
                    // Uses the same room filter as showActivityBar: a blank roomId, or one equal
                    // to the core's current room id, shows the dialog.
                    if (StringUtil.isBlank(roomId) || roomId == currentId) {
                        val dialogLinkManager = DialogLinkManager(this@NewVoiceRoomActivity)

                        // 数据
                        val title: String? = data.getQueryParameter("title")
                        val info: String? = data.getQueryParameter("content")
                        val okLabel: String? = data.getQueryParameter("ok")
                        val cancleLabel: String? = data.getQueryParameter("cancle")
                        val cancleable: String? = data.getQueryParameter("cancleable")
                        // The boolean argument is true only when cancleable is exactly "0"; both
                        // buttons simply dismiss the dialog through the same manager.
                        dialogLinkManager.showOkCancelFollowDialog(
                            title, info, okLabel, cancleLabel, "0" == cancleable, false,
                            object : OkCancelDialogListener {
                                override fun onOk() {
                                    dialogLinkManager.dismissDialog()
                                }

                                override fun onCancel() {
                                    dialogLinkManager.dismissDialog()
                                }
                            })
                    }
                }
            }
        }
    }
}
