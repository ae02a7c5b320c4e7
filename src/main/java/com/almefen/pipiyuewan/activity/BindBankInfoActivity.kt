/*
 * A screen for binding a bank card, where each step must pass before the details are sent. On
 * start it fetches the user's security phone number and shows it masked. The user picks a province
 * and a city through a chooser screen, whose results come back in onActivityResult. A verification
 * code is then sent to the security phone, with a 60-second button countdown held in disposable.
 * The committing method checks every field and the agreement toggle in turn, then posts the
 * details together with the code.
 */
package com.almefen.pipiyuewan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.CityInfo
import com.almefen.pipiyuewan.bean.ProvinceInfo
import com.almefen.pipiyuewan.remote.AuthService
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

import kotlinx.android.synthetic.main.activity_bind_bank_info.*

import java.io.IOException
import java.util.concurrent.TimeUnit

class BindBankInfoActivity : UmengBaseActivity() {

    companion object {
        const val TAG = "BindBankInfo"

        /**
         * Request code for the province chooser, matched in onActivityResult against result code
         * 201.
         */
        const val CHOOSE_PROVINCE_CODE = 101

        /**
         * Request code for the city chooser, matched against result code 202.
         */
        const val CHOOSE_CITY_CODE = 102

    }

    /**
     * Set only from the province chooser's result. Its pid scopes the city chooser, and its
     * shortName is sent on commit.
     */
    private var curSelectedProvinceInfo: ProvinceInfo? = null

    private var curSelectedCityInfo: CityInfo? = null

    /**
     * Holds the running countdown subscription, so that a new countdown or onDestroy can cancel it
     * first.
     */
    private var disposable: Disposable? = null

    /**
     * Stays empty until getMySecMobile succeeds. checkMobile then rejects it, so no code can be
     * sent before the number arrives.
     */
    private var userPhoneNum:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank_info)
        initView()

        // Loads the number that verification codes go to. Any reply without code 200 is shown as
        // having no security phone bound.
        RoomService.request("user/getMySecMobile",object : RestRequestCallback{
            override fun onFailure(e: IOException) {
                Logger.e(e,"getMySecMobile error")
                CommonToast.show("查詢密保手機信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val data = responseBody.getJSONObject("data")

                    userPhoneNum = data.getString("userMobile")

                    updateSecMobile()
                } else {
                    CommonToast.show("未綁定密保手機")
                }

            }
        })
    }


    /**
     * Disposes the countdown so its callbacks stop writing to this screen's views after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearCountDown()
    }

    /**
     * Shows the first three and last four digits with six stars between them. For example,
     * 12345678901 becomes 123******8901, and only that masked part is coloured white.
     */
    private fun updateSecMobile(){
        if(!FP.empty(userPhoneNum)){
            val phoneNumLen = userPhoneNum.length
            val centerStarNumStr = "******"
            val replacedPhoneNum = userPhoneNum.substring(0,3) + centerStarNumStr + userPhoneNum.substring(phoneNumLen -4,phoneNumLen)
            val saveStrFormatter = "密保手機：%s"
            val replacedPhoneNumStr = saveStrFormatter.format(replacedPhoneNum)
            val spannableStringBuilder = SpannableStringBuilder(replacedPhoneNumStr)
            // The span starts where the masked number begins inside the formatted label, so the
            // label prefix keeps its default colour.
            spannableStringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                    replacedPhoneNumStr.indexOf(replacedPhoneNum),
                    replacedPhoneNumStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tv_security_phone_num?.setText(spannableStringBuilder)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result only counts when both the request code and its result code match. Anything else
        // leaves the current selection unchanged.
        if (requestCode == CHOOSE_PROVINCE_CODE && resultCode == ChooseProvinceCityActivity.CHOOSE_PROVINCE_RESULT_CODE) {
            val newProvinceInfo = data?.getSerializableExtra("province_info_key") as ProvinceInfo?
            if (newProvinceInfo?.pid != curSelectedProvinceInfo?.pid) {
                curSelectedCityInfo = null
                et_bank_open_city?.setText("", TextView.BufferType.EDITABLE)
            }
            curSelectedProvinceInfo = newProvinceInfo
            et_bank_open_province?.setText(curSelectedProvinceInfo?.shortName,TextView.BufferType.EDITABLE)
        } else if (requestCode == CHOOSE_CITY_CODE && resultCode == ChooseProvinceCityActivity.CHOOSE_CITY_RESULT_CODE) {
            curSelectedCityInfo = data?.getSerializableExtra("city_info_key") as CityInfo?
            et_bank_open_city?.setText(curSelectedCityInfo?.city, TextView.BufferType.EDITABLE)
        }
    }

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }
        // The toggle's selected state records agreement, and the commit step refuses to proceed
        // while it is unselected.
        tv_agreement_selected?.isSelected = false
        tv_agreement_selected?.setOnClickListener {
            val isSelected = tv_agreement_selected.isSelected
            tv_agreement_selected?.isSelected = !isSelected
        }
        tv_agreement?.setOnClickListener {
        }

        // type 1 chooses a province, type 2 a city of the selected province
        bank_open_province_area?.setOnClickListener {
            ActivityUtil.gotoChooseProvinceCity(this@BindBankInfoActivity,
                                                ChooseProvinceCityActivity.TYPE_PROVINCE,
                                                curSelectedProvinceInfo?.shortName,
                                                curSelectedProvinceInfo?.pid?:0,
                                                 CHOOSE_PROVINCE_CODE)
        }

        // The city chooser gets the selected province's pid, or 0 when no province has been chosen
        // yet.
        bank_open_city_area?.setOnClickListener {
            ActivityUtil.gotoChooseProvinceCity(this@BindBankInfoActivity,
                    ChooseProvinceCityActivity.TYPE_CITY,
                    curSelectedProvinceInfo?.shortName,
                    curSelectedProvinceInfo?.pid?:0,
                    CHOOSE_CITY_CODE)
        }

        tv_button_commit_bank_info?.setOnClickListener {
           commitBankInfo()
        }

        tv_phone_verify_code_button?.setOnClickListener {

            doGetCodeForWithdraw()

        }
    }

    private fun doGetCodeForWithdraw(){
        val phoneNum: String = userPhoneNum

        if (!checkMobile(phoneNum)) {
            return
        }

        // Disabling the button at once stops repeat taps from sending more codes while a request
        // is pending. Every failure path turns it back on.
        tv_phone_verify_code_button?.isEnabled = false

        Logger.i("doGetCodeForWithdraw phoneNum = $phoneNum")

        AuthService.sendNumberCode(phoneNum, object : RestRequestCallback {

            override fun onFailure(e: IOException) {
                Logger.e(e, "sendNumberCode error")
                CommonToast.show(getString(R.string.get_validcode_error))
                tv_phone_verify_code_button?.isEnabled = true
                tv_phone_verify_code_button?.text = getString(R.string.get_code)

            }

            override fun onSuccess(response: JSONObject) {
                Logger.json(response.toJSONString())

                if (response.getIntValue("code") == 200) {
                    CommonToast.show("驗證碼發送成功")
                    // On success the button stays disabled, and the countdown takes over its text
                    // and re-enables it at the end.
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
     * Cancels any countdown, then puts the button straight back to its ready state.
     */
    private fun clearCountDown() {
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        tv_phone_verify_code_button.text = getString(R.string.get_code)
        tv_phone_verify_code_button.isEnabled = true
    }

    private fun startCountDown(tv: TextView?) {
        // Disposes any earlier countdown so two timers never write to the same button.
        disposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
        // The first tick comes after one second with value 0, and take(61) stops after value 60.
        // The button therefore shows 等待(60) down to 等待(0), one number per second.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(61)
                .subscribe { aLong: Long? ->
                    tv?.apply {
                        val time = 60 - aLong!!
                        text = String.format("等待(%d)", time)

                        // The last tick, 60, shows 0. The plain label and the enabled state come
                        // back one second later, giving 61 seconds in all.
                        if (aLong == 60L) {
                            postDelayed({
                                text = getString(R.string.get_code)
                                isEnabled = true
                            }, 1000)
                        }
                    }
                }
    }

    /**
     * The number must be non-empty, exactly 11 characters long and pass StringUtil.isDigital. Each
     * failure shows its own toast and returns false.
     */
    private fun checkMobile(account: String): Boolean {
        var success = false
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
        } else if (account.length != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
        } else if (!StringUtil.isDigital(account)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
        } else {
            success = true
        }
        return success
    }

    /**
     * The fields are checked in screen order and the first failure stops with its toast, so only
     * one message appears per tap.
     */
    private fun commitBankInfo() {
        val userName:String? = et_bank_userName?.editableText.toString()
        if(FP.empty(userName)){
            CommonToast.show("開戶人姓名不能為空")
            return
        }

        val bankAccount:String? = et_bank_account?.editableText.toString()
        if(FP.empty(bankAccount)){
            CommonToast.show("銀行卡號不能為空")
            return
        }

        val bankName:String? = et_bank_name?.editableText.toString()
        if(FP.empty(bankName)){
            CommonToast.show("開戶銀行不能為空")
            return
        }

        // Both choices are needed because their names are sent below. This check is what allows
        // the non-null assertions in the save call.
        if(curSelectedProvinceInfo == null || curSelectedCityInfo == null){
            CommonToast.show("開戶地省市不能為空")
            return
        }

        val subBranchName:String? = et_bank_open_subbranch?.editableText.toString()
        if(FP.empty(subBranchName)){
            CommonToast.show("支行名稱不能為空")
            return
        }

        val verifyCode:String = et_phone_verify_code.editableText.toString()
        if(FP.empty(verifyCode)){
            CommonToast.show("請輸入密保手機驗證碼")
            return
        }

        // The agreement toggle is checked last, after every field has been filled in.
        if(!tv_agreement_selected.isSelected){
            CommonToast.show("請勾選兼職勞動協議")
            return
        }

        // The verification code goes along with the bank details, so it is checked when the
        // details are saved. Empty strings stand in for null fields.
        UserService.saveMyBankInfo(bankAccount?:"",userName?:"",bankName?:"",subBranchName?:"",curSelectedProvinceInfo!!.shortName,curSelectedCityInfo!!.city,verifyCode,object: RestRequestCallback{
            override fun onFailure(e: IOException?) {
                Logger.e(e,"saveMyBankInfo error")
                CommonToast.show("綁定銀行卡失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    CommonToast.show("綁定銀行卡成功")
                    // The screen closes only when the server returns code 200. Any other reply
                    // keeps it open with the entered values.
                    finish()
                } else {
                    CommonToast.show("綁定銀行卡失敗")
                }
            }
        })
    }

}
