/*
 * Lets the user withdraw commission balance to a bound bank card, confirmed by an SMS code sent to
 * the bound security phone. On creation, initView wires the buttons and initData fetches the bank
 * card and the security mobile, filling bankInfo and userPhoneNum, then asks for a balance
 * refresh. The balance reaches userCommissionBalance only through the event subscriber.
 * commitWithDrawRequest checks these three fields and both input boxes before calling the withdraw
 * service, and every outcome ends in reset. The code button is disabled while its request runs,
 * then driven by a 60-second Rx countdown held in disposable.
 */
package com.almefen.pipiyuewan.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import android.widget.TextView.BufferType.EDITABLE
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.UserBankInfo
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.BalanceService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.StringUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_with_draw.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithDrawActivity : UmengBaseActivity() {

    /**
     * Null until getMyBankInfo succeeds, and while null every withdraw attempt is refused.
     */
    private var bankInfo: UserBankInfo? = null
    /**
     * Upper bound for a withdrawal and the source for "withdraw all". It changes only in
     * onUserBanlance.
     */
    private var userCommissionBalance: BigDecimal = BigDecimal(0.0)
    /**
     * Empty until getMySecMobile succeeds. It is both the SMS target and a precondition for
     * committing.
     */
    private var userPhoneNum = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw)
        initView()
        initData()
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Runs after every withdraw outcome (success, server error, network failure), so the inputs
     * and the countdown never survive an attempt. It also asks for a fresh balance so the
     * displayed limit follows the server.
     */
    private fun reset() {
        et_phone_verify_code?.setText("", EDITABLE)
        et_withdraw_value?.setText("", EDITABLE)
        clearCountDown()
        UserInfoManager.getInstance().initUserBalance()
    }

    /**
     * Guards run in a fixed order and stop at the first failure, each showing its own toast. The
     * order is: bank card, phone, code, amount present, amount positive, amount within balance.
     * Only then is the raw typed string sent, not the parsed BigDecimal.
     */
    private fun commitWithDrawRequest() {
        if (bankInfo == null) {
            CommonToast.show("無綁定銀卡信息")
            return
        }

        if (FP.empty(userPhoneNum)) {
            CommonToast.show("未綁定密保手機")
            return
        }

        val verifyCode = et_phone_verify_code?.editableText.toString()
        if (FP.empty(verifyCode)) {
            CommonToast.show("請輸入驗證碼")
            return
        }

        val withDrawValue = et_withdraw_value?.editableText.toString()
        if (FP.empty(withDrawValue)) {
            CommonToast.show("請輸入提現金額")
            return
        }

        val amount = withDrawValue.toBigDecimalOrNull()
        if (amount == null || amount.toDouble() <= 0) {
            CommonToast.show("請輸入有效金額")
            return
        }

        // The comparison goes through doubles. Input 100.5 against a balance of 100 is refused
        // here.
        if (amount.toDouble() > userCommissionBalance.toDouble()) {
            CommonToast.show("超過最大提現金額")
            return
        }

        Logger.i("withDraw value=$withDrawValue")
        BalanceService.withDraw(withDrawValue, verifyCode, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // Only a body whose code field equals 200 counts as success. Otherwise the
                // server's desc text is shown.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    CommonToast.show("提現成功")
                    reset()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                    reset()
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e(e,"withDraw error")
                CommonToast.show("服務器異常，提現失敗")
                reset()
            }
        })

    }

    /**
     * toInt drops the fraction, so a balance of 12.75 fills in 12.
     */
    private fun withDrawAll() {
        et_withdraw_value?.setText(userCommissionBalance.toInt().toString(), EDITABLE)
    }

    /**
     * Holds the running countdown so that a new countdown or clearCountDown can cancel it.
     */
    private var disposable: Disposable? = null

    /**
     * Any earlier countdown is disposed first, so two timers never write to the same view.
     */
    private fun startCountDown(tv: TextView?) {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }

        // The first tick comes after one second with value 0, and take(61) stops after value 60.
        // The label therefore reads 60 down to 0. One second after showing 0, the text and the
        // enabled state are restored.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take((60 + 1).toLong())
                .subscribe {
                    if (tv == null) {
                        return@subscribe
                    }
                    val counting = String.format("等待(%d)", 60 - it)
                    tv.text = counting
                    if (it == 60L) {
                        tv.postDelayed({
                            tv.text = getString(R.string.get_code)
                            tv.isEnabled = true
                        }, 1000)
                    }
                }
    }

    /**
     * Unlike the countdown end, this restores the button immediately and is used by reset.
     */
    private fun clearCountDown() {
        if (disposable != null && !disposable!!.isDisposed) {
            disposable!!.dispose()
        }
        tv_phone_verify_code_button.text = getString(R.string.get_code)
        tv_phone_verify_code_button.isEnabled = true
    }


    /**
     * The button is disabled before the request so repeated taps can't send several codes. It is
     * re-enabled on failure or a non-200 code; on success it stays disabled until the countdown
     * finishes.
     */
    private fun doGetCodeForWithdraw() {
        if (!checkMobile(userPhoneNum)) {
            return
        }

        tv_phone_verify_code_button?.isEnabled = false
        Logger.i("doGetCodeForWithdraw phoneNum = $userPhoneNum")
        AuthService.sendNumberCode(userPhoneNum, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
                tv_phone_verify_code_button?.isEnabled = true
                tv_phone_verify_code_button?.text = getString(R.string.get_code)
            }

            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())
                val code = response.getIntValue("code")
                if (code == 200) {
                    CommonToast.show("驗證碼發送成功")
                    startCountDown(tv_phone_verify_code_button)
                } else {
                    CommonToast.show(getString(R.string.get_validcode_error))
                    tv_phone_verify_code_button?.isEnabled = true
                    tv_phone_verify_code_button?.text = getString(R.string.get_code)
                }
            }
        })
    }

    /**
     * Accepts only a non-empty, 11-character, all-digit string. Each rejection shows its own toast
     * and returns false.
     */
    private fun checkMobile(account: String): Boolean {
        var flag = false
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this,
                    getString(R.string.no_mobile_error),
                    Toast.LENGTH_SHORT).show()
        } else if (account.length != 11) {
            Toast.makeText(this,
                    getString(R.string.mobile_length_error),
                    Toast.LENGTH_SHORT).show()
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this,
                    getString(R.string.mobile_char_error),
                    Toast.LENGTH_SHORT).show()
        } else {
            flag = true
        }
        return flag
    }

    /**
     * Delivered on the main thread, so it can update views directly. It is the only writer of
     * userCommissionBalance.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserBanlance(event: Event.BalanceChangeEvent) {
        userCommissionBalance = event.commissionBalance
        updateWithdrawValue()
    }

    private fun updateWithdrawValue() {

        if (userCommissionBalance == null) {
            userCommissionBalance = BigDecimal(0.0)
        }

        // toPlainString avoids exponent notation, so a balance such as 1E+2 displays as 100.
        val remainMoney = "可提現金額：${userCommissionBalance?.toPlainString()}RMB"
        val spannableString = SpannableStringBuilder(remainMoney)
        tv_remain_money_value?.text = spannableString
    }


    private fun updateSecMobile() {


        // Keeps the first 3 and last 4 characters, so 13812345678 becomes 138******5678. The
        // substrings need at least four characters.
        if (!FP.empty(userPhoneNum)) {
            val length = userPhoneNum?.length
            // Mask the middle digits, keeping the first 3 and the last 4
            val mobile = userPhoneNum?.substring(0, 3) + "******" + userPhoneNum?.substring(length!!.minus(4))!!
            val value = "密保手機：${mobile}"
            val spannableString = SpannableStringBuilder(value)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FFFFFF"))
            // Only the masked number, from its start to the end of the text, is coloured white;
            // the label keeps the view's colour.
            spannableString.setSpan(colorSpan, value.indexOf(mobile), value.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_security_phone_num?.text = spannableString
        }

    }

    @SuppressLint("SetTextI18n")
    private fun updateBankInfo(bankInfo: UserBankInfo) {
        this.bankInfo = bankInfo
        tv_bank_name?.text = bankInfo.bankName
        val length = bankInfo.account.length
        // Shows only the last three characters of the account behind a fixed mask, so an account
        // ending 4321 displays as **** **** **** 321. This relies on the account having at least
        // three characters.
        val substring = bankInfo.account.substring(length - 3, length)
        tv_bank_account_num?.text =
                StringBuilder().append("**** **** **** ").append(substring).toString()
        tv_bank_account_owner_real_name?.text = "持卡人：${bankInfo.userName}"
    }

    /**
     * The bank card, security mobile and balance requests are independent, and their results may
     * arrive in any order. Committing is only allowed once the first two have filled their fields.
     */
    private fun initData() {

        UserService.getMyBankInfo(object : RestRequestCallback {

            override fun onFailure(e: IOException?) {
                Logger.e(e,"getMyBankInfo error")
                CommonToast.show("查詢綁定銀行卡信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    // Reads data.userBank as a UserBankInfo. This also stores it in bankInfo,
                    // which unlocks committing.
                    updateBankInfo(responseBody.getJSONObject("data").getObject("userBank", UserBankInfo::class.java))
                } else {
                    CommonToast.show("查詢綁定銀行卡信息失敗")
                }
            }
        })

        RoomService.request("user/getMySecMobile", object : RestRequestCallback {


            override fun onFailure(e: IOException) {
                Logger.e(e,"getMySecMobile error")
                CommonToast.show("查詢密保手機信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {

                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    userPhoneNum = responseBody.getJSONObject("data").getString("userMobile")
                    updateSecMobile()
                } else {
                    CommonToast.show("未綁定密保手機")
                }
            }
        })
        UserInfoManager.getInstance().initUserBalance()
    }

    /**
     * Each button maps to one action. The back, history and bind-bank buttons leave this screen;
     * the rest drive the withdraw flow.
     */
    private fun initView() {
        iv_button_back?.setOnClickListener { finish() }
        tv_button_withdraw_history?.setOnClickListener{
            ActivityUtil.gotoWithDrawHistoryActivity(this)
        }
        tv_phone_verify_code_button?.setOnClickListener {
            doGetCodeForWithdraw()
        }
        tv_edit_bank_info_button?.setOnClickListener {
            ActivityUtil.gotoBindBankInfoActivity(this)
        }
        tv_button_withdraw_all?.setOnClickListener{
            withDrawAll()
        }
        tv_button_commit_withdraw_request?.setOnClickListener {
            commitWithDrawRequest()
        }
    }
}
