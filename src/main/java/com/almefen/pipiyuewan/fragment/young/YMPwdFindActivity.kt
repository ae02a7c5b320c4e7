/*
 * A password-recovery screen for young mode. The user enters an 11-digit phone number, requests an
 * SMS code, then submits the code, which is forwarded to YMPwdProcessActivity in RESET mode before
 * this screen closes. Requesting a code disables the button. A reply with code 200 starts a
 * 60-second countdown that later re-enables it, while any other reply or a network failure
 * re-enables it at once. The code is not verified here; it travels onward with the reset request.
 */
package com.almefen.pipiyuewan.fragment.young

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.StringUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.IOException
import java.util.concurrent.TimeUnit

class YMPwdFindActivity :UmengBaseActivity() {

    /**
     * Records the last phone number that passed checkMobile; both handlers write it, but nothing
     * in this class sends it anywhere.
     */
    private var currentBindPhone: String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_find_pwd_ym)
        initView()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    private fun initView(){
        val actionBar = findViewById<ActionBar>(R.id.action_bar)
        actionBar.hideRightNav()
        actionBar.setPressBackListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        actionBar.updateTitle("找回密码")
        findViewById<View>(R.id.getcode_btn1)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                getLoginCode()
            }
        })

        findViewById<View>(R.id.bind_btn)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                bindLoginPhone()
            }
        })
    }

    private fun bindLoginPhone(){
        // A missing view or null text falls back to an empty string, which checkMobile rejects.
        val phone =  findViewById<EditText>(R.id.phone_bind)?.text?.toString()?:""
        if (!checkMobile(phone)){
            // checkMobile has already shown its own specific toast, and this more general message
            // follows it.
            CommonToast.show("無效的手機號")
            return
        }
        currentBindPhone = phone
        val inputCode =findViewById<EditText>(R.id.code_bind)?.text?.toString()?:""

        if (inputCode.isEmpty()){
            CommonToast.show("請輸入驗證碼")
            return
        }

        // Only the code goes forward, not the phone number, and applicationContext is passed as
        // the starting context.
        ActivityUtil.gotoYMPwdProcessActivity(applicationContext,YoungPwdMode.RESET,inputCode)
        finish()
    }

    /**
     * 获取登录验证码
     */
    private fun getLoginCode(){

        val newPhone = findViewById<EditText>(R.id.phone_bind)
        val phone= newPhone?.text?.toString()?:""
        if (!checkMobile(phone)){
            CommonToast.show("無效的手機號")
            return
        }

        // The button is disabled before the request so repeated taps cannot send several codes.
        // Every later path re-enables it: failure, a non-200 reply, or the end of the countdown.
        findViewById<TextView>(R.id.getcode_btn1)?.setEnabled(false)
        currentBindPhone = phone
        AuthService.sendNumberCode(phone, object :RestRequestCallback{
            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
                findViewById<TextView>(R.id.getcode_btn1)?.setEnabled(true)
                findViewById<TextView>(R.id.getcode_btn1)?.setText(getString(R.string.get_code))

            }

            override fun onSuccess(responseBody: JSONObject) {
                Logger.json(responseBody.toJSONString());
                // Success is decided by the body's "code" field being 200, not by reaching
                // onSuccess alone; otherwise the server's "desc" text is shown.
                if (responseBody.getIntValue("code") == 200) { // 发送验证码成功
                    // 开始倒计时
                    startCountDown(findViewById<TextView>(R.id.getcode_btn1))
                }else{
                    findViewById<TextView>(R.id.getcode_btn1)?.setEnabled(true)
                    // 提示用户发送失败
                    CommonToast.show(responseBody.getString("desc"))
                }
            }

        })
    }

    private var disposable: Disposable?=null

    /**
     * Any countdown still running is disposed first, so a second successful request restarts from
     * 60 instead of leaving two timers writing to the button.
     */
    private fun startCountDown(tv :TextView?){
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }

        // interval(1, 1) emits 0, 1, 2 and so on once a second, starting after one second.
        // take(61) keeps values 0 through 60, so the label runs from 等待(60) at 1 s down to 等待(0)
        // at 61 s.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61)
                .subscribe(object : Consumer<Long?> {
                    override fun accept(aLong: Long?) {
                        if (tv != null) {
                            tv!!.setText(java.lang.String.format("等待(%d)", 60 - aLong!!))
                            // On the last tick (aLong 60), the label reverts and the button is
                            // re-enabled one second later, roughly 62 s after the successful
                            // reply.
                            if (aLong == 60L) {
                                tv!!.postDelayed(object : Runnable {
                                    override fun run() {
                                        tv!!.text = getString(R.string.get_code)
                                        tv!!.isEnabled = true
                                    }
                                }, 1000)
                            }
                        }
                    }
                })
    }

    /**
     * The checks run in order: non-empty, length exactly 11, all digits. The first failure shows
     * its own toast and returns false. For example, a 10-character input fails the length check
     * and never reaches the digit check.
     */
    private fun checkMobile(account: String): Boolean {
        if (account.isEmpty()) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
            return false
        }

        if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
            return false
        }

        if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }



}
