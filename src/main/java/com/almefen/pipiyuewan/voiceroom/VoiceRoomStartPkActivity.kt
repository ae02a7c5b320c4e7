/*
 * Lets a room host set up and launch a PK between two groups by choosing a PK type, a duration and
 * members for group A and group B. The chosen members are read from two lists held in the
 * companion object, and a main-thread PkMemberChangeEvent redraws both member slots from them.
 * startPk checks the lists and the time, joins each group's uids into a comma-ended string and, if
 * a PK is already cached, asks whether to override it. sendStartPkRequest then trims the strings
 * and posts them with the type and the total seconds; a success closes the screen. onDestroy
 * empties the shared lists.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.view.View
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
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.event.PkMemberChangeEvent
import com.almefen.pipiyuewan.voiceroom.widget.RoomPkMemberSelectDialog
import com.almefen.pipiyuewan.voiceroom.widget.RoomPkTimeSelectDialog
import com.almefen.pipiyuewan.voiceroom.widget.RoomPkTypeSelectDialog
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import java.io.IOException
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VoiceRoomStartPkActivity : UmengBaseActivity(){
    //pk类型
    private var pkType = 1
        set(value) {
            field = value

            when (field) {
                1 -> findViewById<TextView>(R.id.tv_pk_type)?.text = "按人數"

                2 -> findViewById<TextView>(R.id.tv_pk_type)?.text = "按鑽石數"
            }
        }

    //PK时间
    private var pkTimeMin = 0
    /**
     * With these defaults, the request sends 0 * 60 + 30 = 30 seconds if the host never opens the
     * time dialog.
     */
    private var pkTimeSec = 30


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_start_pk)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.i("VoiceRoomStartPkActivity onDestroy")
        // The lists live in the companion object and so outlive this activity. Clearing them here
        // means the next screen opens with no members chosen.
        groupAMember.clear()
        groupBMember.clear()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPkMemberChangeEvent(event: PkMemberChangeEvent){
        if(FP.empty(groupAMember)) {
            findViewById<CircleImageView>(R.id.iv_group_a_member_logo)?.setImageResource(R.drawable.icon_add_pk_group_member)
            findViewById<TextView>(R.id.tv_group_a_member_nick)?.text = "選擇對象"
        }else {
            val member = groupAMember[0]
            ImageUtil.loadImage(this@VoiceRoomStartPkActivity, member.avatar,
                R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_a_member_logo))
            findViewById<TextView>(R.id.tv_group_a_member_nick)?.text = member.nick
        }

        if(FP.empty(groupBMember)) {
            findViewById<CircleImageView>(R.id.iv_group_b_member_logo)?.setImageResource(R.drawable.icon_add_pk_group_member)
            findViewById<TextView>(R.id.tv_group_b_member_nick)?.text = "選擇對象"
        }else {
            val member = groupBMember[0]
            ImageUtil.loadImage(this@VoiceRoomStartPkActivity, member.avatar,
                R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_group_b_member_logo))
            findViewById<TextView>(R.id.tv_group_b_member_nick)?.text = member.nick
        }
    }


    private fun initView(){
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener{
            finish()
        }

        findViewById<View>(R.id.v_pk_type_bg)?.setOnClickListener{
            // The chosen type is assigned through the pkType setter, so the label updates along
            // with the value.
            RoomPkTypeSelectDialog.show(this@VoiceRoomStartPkActivity, supportFragmentManager,
                object : RoomPkTypeSelectDialog.OnPkTypeSelectListener{
                    override fun onSelect(type: Int) {
                        pkType = type
                    }
                })
        }

        findViewById<View>(R.id.v_pk_time_bg)?.setOnClickListener{
            // The current minutes and seconds are passed in so the dialog opens at the last
            // choice. The time label is only rewritten after a new selection.
            RoomPkTimeSelectDialog.show(this@VoiceRoomStartPkActivity, supportFragmentManager,
                pkTimeMin, pkTimeSec, object : RoomPkTimeSelectDialog.OnPkTimeSelectListener{
                override fun onTimeSelect(min: Int, sec: Int) {

                    pkTimeMin = min
                    pkTimeSec = sec
                    findViewById<TextView>(R.id.tv_pk_time)?.text = "${pkTimeMin}分${pkTimeSec}秒"
                }
            })
        }

        findViewById<ImageView>(R.id.iv_group_a_bg)?.setOnClickListener{
            // Group A's background passes 0 and group B's passes 1 as the last argument.
            RoomPkMemberSelectDialog.show(this@VoiceRoomStartPkActivity, supportFragmentManager, 0)
        }

        findViewById<ImageView>(R.id.iv_group_b_bg)?.setOnClickListener{
            RoomPkMemberSelectDialog.show(this@VoiceRoomStartPkActivity, supportFragmentManager, 1)
        }

        findViewById<TextView>(R.id.tv_button_start_pk)?.setOnClickListener{
            startPk()
        }

        findViewById<ImageView>(R.id.iv_goto_pk_history)?.setOnClickListener{
            ActivityUtil.gotoPkHistoryPage(this@VoiceRoomStartPkActivity)
        }
    }

    private fun startPk(){
        if(FP.empty(groupAMember)){
            CommonToast.show("A組成員為空")
            return
        }

        if(FP.empty(groupBMember)){
            CommonToast.show("B組成員為空")
            return
        }

        // A zero duration is rejected, so at least one second is required.
        if(pkTimeMin == 0 && pkTimeSec == 0){
            CommonToast.show("PK時間不能為0")
            return
        }

        // Exactly 30:00 passes this check. 30 minutes with any seconds, such as 30:05, is refused.
        if(pkTimeMin == 30 && pkTimeSec > 0){
            CommonToast.show("PK時間最長30分鐘")
            return
        }


        // A comma follows every uid, so uids 7 and 9 give "7,9,". sendStartPkRequest removes the
        // last comma.
        val groupAUids = StringBuilder()
        groupAMember.forEach {
            groupAUids.append(it.uid.toString()).append(",")
        }

        val groupBUids = StringBuilder()
        groupBMember.forEach {
            groupBUids.append(it.uid.toString()).append(",")
        }

        //当前正在进行PK，重新提醒用户是否覆盖
        if(VoiceRoomCore.cachePkInfo != null){
            // Choosing cancel does nothing and leaves the screen open with the current settings.
            CommonOkCancelDialog.show(this@VoiceRoomStartPkActivity, supportFragmentManager,
                "", "是否覆蓋當前投票?", "取消", "確定",
                object : CommonOkCancelDialog.OkCancelListener{
                    override fun onOk() {
                        sendStartPkRequest(groupAUids.toString(), groupBUids.toString())
                    }

                    override fun onCancel() {

                    }
                })
        }else{
            sendStartPkRequest(groupAUids.toString(), groupBUids.toString())
        }
    }

    private fun sendStartPkRequest(groupAUids: String, groupBUids: String){

        // The duration goes out in seconds, so 2 min 15 s becomes 135. The substring calls drop
        // the trailing comma, turning "7,9," into "7,9". startPk only calls this with non-empty
        // groups, so each string has at least one uid before its comma.
        RoomService.startPk(
            VoiceRoomCore.getCurrentRoomId(),
            pkType,
            pkTimeMin * 60 + pkTimeSec,
            groupAUids.substring(0, groupAUids.length - 1), groupBUids.substring(0, groupBUids.length - 1),
            object : RestRequestCallback{
                // A network failure is only logged. No toast is shown and the screen stays open.
                override fun onFailure(e: IOException?) {
                    Logger.e("startPk onFailure", e)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())

                    // Only a body whose code is 200 counts as success. Any other reply shows the
                    // server's desc text and keeps the screen open so the host can retry.
                    if(responseBody != null && responseBody.getIntValue("code") == 200){
                        CommonToast.show("開啟PK成功")
                        finish()
                    }else {
                        CommonToast.show(responseBody?.getString("desc"))
                    }
                }
            })
    }

    companion object{
        @JvmStatic
        var groupAMember = ArrayList<VoiceRoomUserInfo>()
        @JvmStatic
        var groupBMember = ArrayList<VoiceRoomUserInfo>()
    }
}
