/*
 * Lets the user edit the current voice room's name and announcement, starting from the values
 * cached in VoiceRoomCore. Tapping confirm checks both fields locally, then submits them through
 * RoomService while a blocking progress dialog is shown. The request callback always dismisses
 * that dialog first, then either closes the screen or keeps it open with a message. The close
 * button finishes the activity without sending anything.
 */
package com.almefen.pipiyuewan.voiceroom

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.StringUtil
import com.almefen.pipiyuewan.widgt.CustomEditText
import java.io.IOException

class EditVoiceRoomInfoActivity : UmengBaseActivity() {

    companion object {
        const val TAG = "EditVoiceRoomInfo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_voice_room_info)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_close)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<TextView>(R.id.tv_button_edit_room_info_confirm)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editRoomInfo()
            }
        })

        // The fields are filled once, when the view is built, so later changes to the cache do not
        // reach an open form.
        findViewById<CustomEditText>(R.id.et_room_name)?.setText(VoiceRoomCore.cacheRoomInfo?.title, TextView.BufferType.NORMAL)
        findViewById<CustomEditText>(R.id.et_room_topic)?.setText(VoiceRoomCore.cacheRoomInfo?.intro, TextView.BufferType.NORMAL)
    }

    private fun editRoomInfo() {
        var roomName = findViewById<CustomEditText>(R.id.et_room_name)?.editableText.toString()
        // The name is checked before the topic, and the first failed check toasts and returns
        // before any dialog or request. Length is measured with StringUtil.stringLength rather
        // than String.length.
        if (FP.empty(roomName)) {
            CommonToast.show("房間名不能為空")
            return
        } else if (StringUtil.stringLength(roomName) > 10) {
            CommonToast.show("房間名最多10個字")
            return
        }

        var roomTopic = findViewById<CustomEditText>(R.id.et_room_topic)?.editableText.toString()
        if (FP.empty(roomTopic)) {
            CommonToast.show("房間公告不能為空")
            return
        } else if (StringUtil.stringLength(roomTopic) > 12) {
            CommonToast.show("房間公告最多12個字")
            return
        }

        // The dialog is indeterminate and is dismissed in both callbacks, so every path ends it.
        val dialog = ProgressDialog.show(
            this,
            "",
            getString(R.string.common_submit_data_tips),
            true
        )
        dialog.show()

        // Both edited values go through createRoom with a fixed third argument of 1.
        RoomService.createRoom(roomName, roomTopic, 1, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "editRoomInfo onFailure", e)
                dialog.dismiss()
                CommonToast.show("服務器異常，修改房間信息失敗")
            }

            override fun onSuccess(result: JSONObject?) {
                Log.i(TAG, "editRoomInfo onSuccess result=" + result?.toJSONString())
                dialog.dismiss()
                // Only a code of 200 closes the screen. A null result or any other code keeps the
                // form open and toasts the server's desc field.
                if (result?.getIntValue("code") == 200) {
                    CommonToast.show("修改房間信息成功")
                    finish()
                } else {
                    CommonToast.show(result?.getString("desc"))
                }
            }
        })
    }
}
