/*
 * Collects a room name and topic, checks them, then asks the server to create a voice room; on
 * code 200 it opens the new room by its id and closes itself. A progress dialog covers the request
 * and is dismissed in both callbacks.
 */
package com.almefen.pipiyuewan.voiceroom

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.StringUtil
import com.almefen.pipiyuewan.widgt.CustomEditText

import java.io.IOException

class CreateVoiceRoomActivity : UmengBaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_voice_room)
        initView()
    }


    private fun initView() {
        findViewById<ImageView?>(R.id.iv_button_close)?.setOnClickListener { finish() }
        findViewById<TextView?>(R.id.tv_button_create_room)?.setOnClickListener { createRoom() }
    }


    private fun createRoom() {
        val roomName = findViewById<CustomEditText?>(R.id.et_room_name)?.editableText.toString()
        if (FP.empty(roomName)) {
            CommonToast.show("房間名不能為空")
            return
        }

        // Length is counted by StringUtil.stringLength, not String.length; names over 10 stop here
        // with a toast.
        if (StringUtil.stringLength(roomName) > 10) {
            CommonToast.show("房間名最多10個字")
            return
        }

        val roomTopic = findViewById<CustomEditText?>(R.id.et_room_topic)?.editableText.toString()

        if (FP.empty(roomTopic)) {
            CommonToast.show("房間公告不能為空")
            return
        }

        // The topic limit is 12, and checks run in order, so only the first failing rule is
        // reported.
        if (StringUtil.stringLength(roomTopic)>12) {
            CommonToast.show("房間公告最多12個字")
            return
        }

        ///////////// 開始創建
        val searchingDialog = ProgressDialog.show(this, "",
            this!!.getString(R.string.common_submit_data_tips), true)
        searchingDialog.show()
        RoomService.createRoom(roomName, roomTopic,  1, object : RestRequestCallback {
            // Failure shows a generic server-error toast and leaves the form filled for another
            // try.
            override fun onFailure(error: IOException?) {
                Log.e(TAG, "createRoom onFailure", error)
                searchingDialog.dismiss()
                CommonToast.show("服務器異常，創建房間失敗")
            }

            override fun onSuccess(data: JSONObject?) {
                searchingDialog.dismiss()
                val code = data?.getIntValue("code")
                if (code == 200) {
                    // The room id is read from data.room.roomId in the reply and passed on with an
                    // empty second argument.
                    val roomId = data!!.getJSONObject("data").getJSONObject("room").getString("roomId")
                    ActivityUtil.gotoNewVoiceRoomActivity(this@CreateVoiceRoomActivity, roomId, "")
                    finish()
                } else {
                    // Any code other than 200, including a null body, shows the server's desc.
                    CommonToast.show(data?.getString("desc"))
                }
            }
        })
    }

    companion object {
        /**
         * Tag used when logging request failures.
         */
        private const val TAG = "CreateVoiceRoomActivity"
    }
}
