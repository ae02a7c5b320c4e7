/*
 * Lets the user appoint a room manager by typing a user number and choosing a term. The time
 * dialog stores its pick in managerTime. The confirm button looks up the typed number through
 * UserService, and on a code 200 reply it passes the returned user's uid to setManager. setManager
 * then calls RoomService for the current room with the stored term. Outcomes are reported through
 * toasts.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.voiceroom.widget.ManagerTimeSelectDialog
import com.almefen.pipiyuewan.widgt.CustomEditText
import java.io.IOException

class RoomManagerSettingActivity : UmengBaseActivity() {
    /**
     * This is the term sent by setManager. It is 3600 until the time dialog reports another value,
     * which replaces it unchanged.
     */
    private var managerTime : Long = 60*60L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_manager_setting)

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            this.finish()
        }

        findViewById<TextView>(R.id.et_manager_time)?.setOnClickListener {

            ManagerTimeSelectDialog.show(this, supportFragmentManager, object: ManagerTimeSelectDialog.OnTimeSelectedListener {
                override fun onSelected(time: Long, content: String) {
                    managerTime = time

                    // Only the label changes here; the request uses managerTime, not this text.
                    findViewById<TextView>(R.id.et_manager_time)?.text = content
                }

            })

        }
        findViewById<TextView>(R.id.tv_set_room_manager_confirm)?.setOnClickListener {
            val userIdStr = findViewById<CustomEditText>(R.id.et_user_num)?.editableText.toString()
            // Only empty input is rejected here; non-numeric text is left for toLong to reject.
            if(FP.empty(userIdStr)) {
                CommonToast.show("請輸入用戶ID")
                return@setOnClickListener
            }
            // Non-numeric input makes toLong throw before any request starts and lands in the
            // catch below, while transport failures arrive in onFailure.
            try {
                UserService.searchByUserNum(userIdStr.toLong(), object : RestRequestCallback{
                    override fun onFailure(e: IOException?) {
                        // A transport failure is reported with the same message as an unknown
                        // user.
                        CommonToast.show("用戶不存在")

                    }

                    override fun onSuccess(responseBody: JSONObject?) {
                        Logger.json(responseBody?.toJSONString())
                        if (responseBody != null && responseBody.getIntValue("code")== 200) {
                            // The reply must contain data.user, and the uid taken from it, not the
                            // typed number, is what setManager sends.
                            val user = responseBody.getJSONObject("data").getObject("user", User::class.java)
                            setManager(user.uid)
                        }else {
                            CommonToast.show("用戶不存在")
                        }
                    }

                })

            }catch (e: Exception) {
                CommonToast.show("請輸入有效用戶ID")
            }
        }
    }

       /**
        * This uses whichever term was last chosen in the dialog. A failed request is only logged,
        * with no toast, while any non-200 reply shows the server's desc.
        */
       internal fun setManager(uid: Long) {
           RoomService.setManager(VoiceRoomCore.currentRoomId, uid, managerTime, object : RestRequestCallback{
               override fun onFailure(e: IOException?) {
                   Logger.e("setManager onFailure",e)

               }

               override fun onSuccess(responseBody: JSONObject?) {
                   Logger.json(responseBody?.toJSONString())

                   if(responseBody!=null && responseBody.getIntValue("code") == 200) {
                       CommonToast.show("設置成功")
                   }else {
                       CommonToast.show(responseBody?.getString("desc"))
                   }
               }

           })

    }
}
