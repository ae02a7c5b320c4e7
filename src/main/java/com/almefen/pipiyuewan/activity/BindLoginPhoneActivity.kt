/*
 * Screen where the user enters a phone number, requests a verification code and then binds that
 * number as the login phone. getLoginCode validates the number, disables the code button and asks
 * AuthService to send a code; on success the button runs a 60-second countdown. bindLoginPhone
 * validates again, requires a non-empty code and, on a response code of 200, stores the bound flag
 * and number in UserInfoManager and closes the screen. Both paths write currentBindPhone, and the
 * bind callback reads it when the response arrives.
 */
package com.almefen.pipiyuewan.activity

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.StringUtil
import com.almefen.pipiyuewan.util.VersionUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_login_phone.*
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * 绑定登陆手机号
 */
class BindLoginPhoneActivity :UmengBaseActivity() {

    /**
     * Running countdown subscription; startCountDown disposes the old one before replacing it, so
     * two timers never write to the button at once.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the number from the latest validated request, not what the field shows when the bind
     * response arrives.
     */
    private var currentBindPhone: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_login_phone)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        // 设置返回键可用
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }

        supportActionBar?.title = "綁定手機"

         initView()

    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun initView() {
        getcode_btn1?.setOnClickListener {
            getLoginCode()
        }
        bind_btn?.setOnClickListener {
            bindLoginPhone()
        }
    }

    private fun bindLoginPhone() {
        var phone = phone_bind?.text?.toString() ?: ""
        // On failure, checkMobile has already shown its own specific toast, so the user sees two
        // messages.
        if (!checkMobile(phone)) {
            CommonToast.show("無效的手機號")
            return
        }
        currentBindPhone = phone

        var code = code_bind?.text?.toString() ?: ""
        if (code.isEmpty()) {
            CommonToast.show("請輸入驗證碼")
            return
        }
        UserService.bindLoginPhone(currentBindPhone, code, VersionUtil.getVersion(this), object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e("bindLoginPhone onFailure", e)
                CommonToast.show("服務器異常，綁定手機失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // Success needs a non-null body with code 200; otherwise the server's desc text is
                // shown, which is null when the body itself is null.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    CommonToast.show("綁定成功")
                    UserInfoManager.getInstance().isHasBindLoginPhone = true
                    UserInfoManager.getInstance().loginPhone = currentBindPhone
                    finish()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    private fun getLoginCode() {
        var phone = phone_bind?.text?.toString() ?: ""
        if (!checkMobile(phone)) {
            CommonToast.show("無效的手機號")
            return
        }
        // Disabled before the request to block duplicate sends; failure or a non-200 reply
        // re-enables it, while after success only the end of the countdown does.
        getcode_btn1?.isEnabled = false
        currentBindPhone = phone
        AuthService.sendLoginCode(phone, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                getcode_btn1?.isEnabled = true
                CommonToast.show("獲取驗證碼失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    startCountDown(getcode_btn1)
                } else {
                    getcode_btn1?.isEnabled = true
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    private fun startCountDown(tv: TextView?) {

        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        // The interval first emits 0 after one second, and take(61) stops after tick 60. Tick t
        // shows 60 - t, so the text runs from 等待(60) down to 等待(0) at about 61 seconds.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61)
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        tv?.let { textView ->
                            var num = 60 - t!!
                            textView.text = String.format("等待(%d)", num)
                            // On the last tick, the label and enabled state are restored one
                            // second later, about 62 seconds after the code was sent.
                            if (t == 60L) {
                                textView.postDelayed(object : Runnable {
                                    override fun run() {
                                        textView.text = getString(R.string.get_code)
                                        textView.isEnabled = true
                                    }
                                }, 1000)

                            }
                        }

                    }
                })
    }

    /**
     * Checks run in order (empty, length not 11, not all digits per StringUtil.isDigital), and
     * only the first failure shows its toast. For example, a 9-character input fails the length
     * check.
     */
    private fun checkMobile(account: String): Boolean {
        var rst = true
        if (account.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
            rst = false
        } else if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
            rst = false
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
            rst = false
        }
        return rst
    }
}
