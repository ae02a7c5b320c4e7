/*
 * Sends a free-text feature suggestion to the server through the same report call the bug screen
 * uses, then closes on success.
 */
package com.almefen.pipiyuewan.activity

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.support.v7.widget.Toolbar

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.widgt.CustomEditText

import java.io.IOException

class AppFuncSuggestionActivity : UmengBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_func_suggestion)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.app_func_suggestion_feedback)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val btn_submit = findViewById<TextView>(R.id.tv_button_submit)
        btn_submit?.let {
            btn_submit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    submitSuggestion()
                }
            })
        }
    }

    /**
     * Only an empty suggestion is rejected; the loading indicator stays up until one of the
     * callbacks hides it.
     */
    private fun submitSuggestion() {
        val et_func_suggestion = findViewById<CustomEditText>(R.id.et_app_func_suggestion)
        val funcSuggestion = et_func_suggestion?.editableText?.toString()
        if (FP.empty(funcSuggestion)) {
            CommonToast.show("建議不能為空")
            return
        }

        showLoadingProcess()

        // Same ReportActivity.reportParam template as the bug report, but the second code is 3
        // instead of 2, and the image list, phone, QQ and time are empty strings because this form
        // has only one field.
        val param =
            ReportActivity.reportParam.format(6, 3, 0, funcSuggestion, "", "", "", "")

        Log.i("submitSuggestion", "param = $param")

        AuthService.report(param, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Log.i("bgl", "exception:" + e.message)
                CommonToast.show("服務器異常，反饋建議失敗")
            }

            // A 200 code thanks the user and finishes the activity; any other code shows the
            // server's desc and leaves the text in place for a retry. A network failure likewise
            // only shows a toast.
            override fun onSuccess(response: JSONObject) {
                hideLoadingProcess()
                Log.i("bgl", "response:" + response.toJSONString())
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("感謝您的建議，我們會盡快處理")
                    finish()
                } else {
                    CommonToast.show(response.getString("desc"))
                }
            }
        })
    }


}
