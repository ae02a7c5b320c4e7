/*
 * Runs a real-name identity verification screen. On creation it fetches the user's verification
 * record and their bound security phone, then shows one of four mutually exclusive panels
 * according to the record's status. Three ID-card photos are each picked or shot through a bottom
 * menu dialog, returned by PhotoUtils, compressed by Luban and uploaded, and the returned URL
 * lands in the field chosen by uploadImageType. A code sent to the security phone starts a
 * 60-second countdown held in disposable, and submitAuth sends the name, ID number, three URLs and
 * code together.
 */
package com.almefen.pipiyuewan.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.RealAuth
import com.almefen.pipiyuewan.component.BottomMenuDialog
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.RealAuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.remote.UploadService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PhotoUtils
import com.almefen.pipiyuewan.util.StringUtil
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_new_id_certification.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * CheckResult is suppressed for the whole class, so ignored return values of calls marked for
 * checking raise no lint warning anywhere in it.
 */
@SuppressLint("CheckResult")
class NewIDCertificationActivity : UmengBaseActivity(), PhotoUtils.OnPhotoResultListener {

    /**
     * Null until the status query parses a record or submitAuth creates one;
     * updateCertificationState treats null as "not submitted" and shows the entry form.
     */
    private var myCertificationInfo: RealAuth? = null

    /**
     * Server URL of the uploaded front photo; it stays empty until an upload succeeds, and
     * submitAuth refuses to send while it is empty.
     */
    private var idCardFront = ""

    private var idCardBack = ""

    private var idCardHand = ""

    /**
     * Only one dialog is kept; showPhotoDialog dismisses any visible one and replaces it with a
     * fresh instance.
     */
    private var takePhotoDialog: BottomMenuDialog? = null

    private lateinit var photoUtils : PhotoUtils

    /**
     * Chooses which of the three URL fields onUploadImageResult fills. It is set only inside a
     * permission grant, just before the picker or camera opens, so each upload lands in the slot
     * most recently chosen.
     */
    private var uploadImageType = 0 //0 正面 1 背面 2 手持

    /**
     * Filled by the getMySecMobile lookup; if that fails it stays empty, and checkMobile then
     * blocks sending a verification code.
     */
    private var userPhoneNum = ""

    /**
     * Countdown subscription; each startCountDown replaces it and clearCountDown disposes it when
     * the activity is destroyed.
     */
    private var disposable : Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_id_certification)
        // photoUtils must exist before initView wires clicks that reach it and before
        // onActivityResult forwards results to it.
        photoUtils = PhotoUtils(this)
        initView()
        queryCertificationState()
        // The security-phone lookup and the status query run independently; they update different
        // views, so the order in which they return does not matter.
        RoomService.request("user/getMySecMobile", object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                Logger.e(e, "getMySecMobile error")
                CommonToast.show("查詢密保手機信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // A missing body or any code other than 200 is reported as "no bound security
                // phone", and userPhoneNum stays as it was.
                if (null != responseBody && responseBody.getIntValue("code") == 200) {
                    val dataInfo = responseBody.getJSONObject("data")
                    userPhoneNum = dataInfo.getString("userMobile")
                    updateSecMobile()
                } else {
                    CommonToast.show("未綁定密保手機")
                }
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        clearCountDown()
    }

    /**
     * 顯示已綁定的密保手機號（中間部分隱藏）
     */
    private fun updateSecMobile() {
        // Masks the middle of the number, keeping the first three and last four characters:
        // 13812345678 becomes 138******5678.
        if (!FP.empty(userPhoneNum)) {
            val phoneNumLength = userPhoneNum.length
            val hidePhoneNum = userPhoneNum.substring(0, 3) + "******" + userPhoneNum.substring(phoneNumLength - 4, phoneNumLength)
            val phoneText = "密保手機：$hidePhoneNum"
            val spannableBuilder = SpannableStringBuilder(phoneText)
            // The span starts where the masked number begins inside the label and runs to its end,
            // so only the number turns white while the label prefix keeps the layout colour.
            spannableBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")),
                    phoneText.indexOf(hidePhoneNum), phoneText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_security_phone_num?.text = spannableBuilder
        }
    }

    private fun queryCertificationState() {
        RealAuthService.getAuthInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "queryCertificationState onFailure", e)
                CommonToast.show("查詢實名認證信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "queryCertificationState onSuccess=${responseBody?.toJSONString()}")
                // A null body gives a null code, which is not 200, so it takes the failure path.
                val code = responseBody?.getIntValue("code")
                if (code != 200) {
                    CommonToast.show("查詢實名認證信息失敗")
                } else {
                    // A parse error is only logged; updateCertificationState still runs with the
                    // previous record, which on first load is null and so shows the entry form.
                    try {
                        val dataInfo = responseBody?.getJSONObject("data")
                        myCertificationInfo = dataInfo?.getObject("realAuth", RealAuth::class.java)
                    } catch (e: Exception) {
                        Log.e(TAG, "queryCertificationState onFailure", e)
                    }
                    updateCertificationState()
                }
            }

        })
    }

    private fun updateCertificationState() {
        // A null record or a null status shows the entry form and returns at once. Otherwise -1,
        // 0, 1 and 2 choose a panel, and any other value leaves the panels as they are.
        val certificationState = myCertificationInfo?.verifyStatus ?: return showNotCertificationState()
        when (certificationState) {
            -1 -> {
                showNotCertificationState() // 未提交信息狀態
            }

            0 -> {
                showCertificationOngoingState()//審批中狀態
            }

            1 -> {
                showCertificationSuccessView() //成功狀態
            }

            2 -> {
                showCertificationRejectView() //審批不通過
            }
        }
    }

    /**
     * Shows the submitted name and ID number read-only; the recommit button goes back to the entry
     * form without clearing the uploaded photo URLs.
     */
    private fun showCertificationRejectView() {
        id_certification_area?.visibility = View.GONE
        cl_id_certification_success_area?.visibility = View.GONE
        cl_id_certification_ongoing_state_area?.visibility = View.GONE
        cl_id_certification_reject_state_area?.visibility = View.VISIBLE
        tv_id_certification_title?.text = "實名認證"
        tv_reject_real_name?.text = myCertificationInfo?.realName
        tv_reject_id_num?.text = myCertificationInfo?.idCard
    }

    private fun showCertificationSuccessView() {
        id_certification_area?.visibility = View.GONE
        cl_id_certification_success_area?.visibility = View.VISIBLE
        cl_id_certification_ongoing_state_area?.visibility = View.GONE
        cl_id_certification_reject_state_area?.visibility = View.GONE
        tv_real_name?.text = myCertificationInfo?.realName
        tv_id_card_num?.text = myCertificationInfo?.idCard
        tv_id_certification_title?.text = "實名認證"

    }

    private fun showCertificationOngoingState() {
        id_certification_area?.visibility = View.GONE
        cl_id_certification_success_area?.visibility = View.GONE
        cl_id_certification_ongoing_state_area?.visibility = View.VISIBLE
        cl_id_certification_reject_state_area?.visibility = View.GONE
        tv_id_certification_title?.text = "實名認證中…"
        tv_ongoing_real_name?.text = myCertificationInfo?.realName
        tv_ongoing_id_num?.text = myCertificationInfo?.idCard
    }

    /**
     * Only toggles visibility; text already typed and photo URLs already uploaded are kept, so a
     * resubmission can reuse them.
     */
    private fun showNotCertificationState() {
        id_certification_area?.visibility = View.VISIBLE
        cl_id_certification_success_area?.visibility = View.GONE
        cl_id_certification_ongoing_state_area?.visibility = View.GONE
        cl_id_certification_reject_state_area?.visibility = View.GONE
        tv_id_certification_title?.text = "實名認證"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only request codes 2, 3 and 4 are passed to photoUtils; results for any other
            // request code are left to the superclass.
            2, 3, 4 -> photoUtils.onActivityResult(this, requestCode, resultCode, data, 500)
        }
    }

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }
        // The three areas pass slots 0 (front), 1 (back) and 2 (handheld), the same values
        // onUploadImageResult switches on.
        ll_id_card_font_area?.setOnClickListener {
            showPhotoDialog(0)
        }
        ll_id_card_back_area?.setOnClickListener {
            showPhotoDialog(1)
        }
        ll_id_card_hold_area?.setOnClickListener {
            showPhotoDialog(2)
        }
        tv_start_id_certification_button?.setOnClickListener {
            submitAuth()
        }
        tv_recommit_certification_info?.setOnClickListener {
            showNotCertificationState()
        }

        tv_phone_verify_code_button?.setOnClickListener {
            doGetCodeForWithdraw()
        }


    }


    private fun doGetCodeForWithdraw() {
        // On a failed check a toast explains why and the button stays enabled, so the user can try
        // again once a number is known.
        if (!checkMobile(userPhoneNum)) {
            return
        }
        // Disabled before the request so repeated taps cannot send several codes. Both failure
        // paths re-enable it, and on success the countdown re-enables it when it ends.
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
                if (response.getIntValue("code") == 200) {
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
     * Called from onDestroy; it stops any running countdown and puts the button back to its idle
     * text and enabled state.
     */
    private fun clearCountDown() {
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        tv_phone_verify_code_button.text = getString(R.string.get_code)
        tv_phone_verify_code_button.isEnabled = true
    }

    private fun startCountDown(tv: TextView?) {
        // Any earlier countdown is disposed first so two timers never write to the same button.
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        val totalTime = 60L
        // interval emits 0, 1, 2, … one second apart after a one-second delay, and take(61) keeps
        // t from 0 to 60. The label counts "等待(60)" down to "等待(0)", e.g. t = 15 shows 45. At t =
        // 60 the button is restored one second later.
        disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(totalTime + 1)
                .subscribe { t ->
                    if (tv != null) {
                        val leftTime = totalTime - t
                        val text = String.format("等待(%d)", leftTime)
                        tv.text = text
                        if(t == totalTime){
                            tv.postDelayed({
                                tv.text = getString(R.string.get_code)
                                tv.isEnabled = true
                            },1000)
                        }
                    }
                }
    }

    /**
     * Checks run in order (empty, exactly 11 characters, digits only), and the first failing check
     * shows its toast and returns false.
     */
    private fun checkMobile(account: String): Boolean {
        return when {
            TextUtils.isEmpty(account) -> {
                Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show()
                false
            }
            !(account.length == 11) -> {
                Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show()
                false
            }
            !StringUtil.isDigital(account) -> {
                Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show()
                false
            }

            else -> true
        }
    }

    /**
     * Every check runs before any network call, and the first missing item is named in a toast.
     * The order is photos front, back and handheld, then name, ID number and verification code.
     */
    private fun submitAuth() {
        if (FP.empty(idCardFront)) {
            CommonToast.show("請上傳身份證人像面照片")
            return
        }

        if (FP.empty(idCardBack)) {
            CommonToast.show("請上傳身份證國徽面照片")
            return
        }

        if (FP.empty(idCardHand)) {
            CommonToast.show("請上傳手持身份證人像面照片")
            return
        }

        val realName = et_my_name?.editableText.toString()
        if (FP.empty(realName)) {
            CommonToast.show("請輸入真實姓名")
            return
        }

        val realId = et_my_id_num?.editableText.toString()
        if (FP.empty(realId)) {
            CommonToast.show("請輸入身份證號")
            return
        }

        // Only the length of 18 characters is checked here; the characters themselves are not
        // validated.
        if (realId.length != 18) {
            CommonToast.show("身份證號碼輸入有誤")
            return
        }

        val verifyCode = et_phone_verify_code.editableText.toString()
        if(FP.empty(verifyCode)){
            CommonToast.show("請輸入密保手機驗證碼")
            return
        }

        // The local record is filled before the request so the review panel can show the entered
        // name and ID. This happens whether or not the submission later succeeds.
        if (myCertificationInfo == null) {
            myCertificationInfo = RealAuth()
        }
        myCertificationInfo?.idCardFront = idCardFront
        myCertificationInfo?.idCardBack = idCardBack
        myCertificationInfo?.idCardHand = idCardHand
        myCertificationInfo?.realName = realName
        myCertificationInfo?.idCard = realId
        // On success the screen switches straight to the review panel using the local record,
        // without querying the status again.
        RealAuthService.submitAuth(realName, realId, idCardFront, idCardBack, idCardHand, "", verifyCode,object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Log.e(TAG, "submitAuth onFailure", e)
                CommonToast.show("提交實名認證信息失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Log.d(TAG, "submitAuth onSuccess=${responseBody?.toJSONString()}")
                val code = responseBody?.getIntValue("code")
                if (code != 200) {
                    CommonToast.show("提交實名認證信息失敗")
                } else {
                    CommonToast.show("提交實名認證信息成功")
                    showCertificationOngoingState()
                }
            }

        })
    }

    /**
     * The dialog's confirm action opens the gallery and its middle action opens the camera, each
     * carrying the slot type through to the permission grant.
     */
    private fun showPhotoDialog(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        takePhotoDialog = BottomMenuDialog(this)
        takePhotoDialog?.setConfirmListener {
            selectPicture(type)
        }
        takePhotoDialog?.setMiddleListener {
            takePhoto(type)
        }
        takePhotoDialog?.show()
    }

    private fun selectPicture(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        // A denied permission does nothing, and uploadImageType is left unchanged because it is
        // assigned only in onGranted.
        AndPermission.with(this).runtime()
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .onDenied {
                }
                .onGranted {
                    uploadImageType = type
                    photoUtils.selectPicture(this)
                }
                .start()
    }

    private fun takePhoto(type: Int) {
        if (takePhotoDialog?.isShowing == true) {
            takePhotoDialog?.dismiss()
        }
        AndPermission.with(this).runtime()
                .permission("android.permission.CAMERA")
                .onDenied {
                }
                .onGranted {
                    uploadImageType = type
                    photoUtils.takePicture(this)
                }
                .start()
    }

    override fun onPhotoResult(uri: Uri?) {
        Log.i(TAG, "onPhotoResult uri=${uri?.path}")
        // A null uri or empty path is ignored: no dialog is shown and nothing is uploaded.
        if (!FP.empty(uri?.path)) {
            var endUri : Uri? = uri
            var isCompress = false
            // The progress dialog stays up until uploadPhoto dismisses it on every response path.
            val dialog = ProgressDialog.show(this, "", "上傳中", true)
            // ignoreBy(300) lets Luban skip compressing images under 300 KB.
            Luban.with(this)
                    .ignoreBy(300)
                    .load(uri)
                    .setCompressListener(object: OnCompressListener{
                        // A compression error still uploads the original uri, so the user's pick
                        // is not lost.
                        override fun onError(e: Throwable?) {
                            Logger.i("Compress error : " + e!!.message)
                            uploadPhoto(uri, dialog)
                        }

                        override fun onStart() {
                            Logger.i("Compress onStart")
                        }

                        override fun onSuccess(file: File?) {
                            // isCompress makes sure a compression result starts at most one
                            // upload, even if onSuccess is called again.
                            if (!isCompress){
                                isCompress = true
                                Logger.i("Compress success : " + file!!.path)
                                endUri = Uri.fromFile(file)
                                uploadPhoto(endUri!!, dialog)
                            }
                        }
                    }).launch()
        }
    }

    private fun uploadPhoto(uri: Uri?, progressDialog: ProgressDialog) {
        UploadService.upload(uri, "image", object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "upload id card failure")
                progressDialog.dismiss()
                CommonToast.show("上傳圖片失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.i("upload id card success, result = %s", responseBody?.toJSONString())
                val code = responseBody?.getIntValue("code")
                progressDialog.dismiss()
                // For a non-200 code the server's desc text is shown, and no slot is updated.
                if (code != 200) {
                    CommonToast.show(responseBody?.getString("desc"))
                } else {
                    val data = responseBody?.getJSONObject("data")
                    val imgUrl = data?.getString("url")
                    // An empty URL shows no toast and stores nothing, so that slot keeps its
                    // earlier value.
                    if(!FP.empty(imgUrl)){
                        CommonToast.show("上傳圖片成功")
                        // The local uri is passed along so the preview loads from the device
                        // instead of downloading the image again.
                        onUploadImageResult(imgUrl!!, uri)
                    }
                }
            }
        })
    }

    override fun onPhotoCancel() {
        Log.i(TAG, "onPhotoCancel")
    }

    /**
     * Reads uploadImageType when the upload finishes, so the slot is whichever was chosen last.
     * Values other than 0, 1 and 2 store nothing.
     */
    private fun onUploadImageResult(imgUrl: String, uri: Uri?) {
        when (uploadImageType) {
            0 -> {
                idCardFront = imgUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder, iv_id_card_font)
                tv_upload_id_card_font?.text = "重新上傳拍攝人像面"
            }

            1 -> {
                idCardBack = imgUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder, iv_id_card_back)
                tv_upload_id_card_back?.text = "重新上傳拍攝國徽面"
            }

            2 -> {
                idCardHand = imgUrl
                ImageUtil.loadImage(this, uri, R.drawable.upload_id_card_font_image_placeholder, iv_id_card_hold)
                tv_upload_id_card_hold?.text = "重新上傳拍攝手持身份證"
            }
        }

    }

    companion object {
        /**
         * Log tag used by the android.util.Log calls in this class.
         */
        private const val TAG = "IDCertification"
    }

}
