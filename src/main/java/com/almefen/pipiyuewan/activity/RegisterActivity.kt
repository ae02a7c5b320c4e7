/*
 * Runs a registration screen where the user picks an avatar, gender, birthday and nickname, then
 * submits them through a chain of server calls. The avatar comes from PhotoUtils, by gallery pick
 * or camera capture, and its result arrives through onActivityResult and then
 * onSelectedPhotoResult. Submitting runs strictly in sequence: validate, compress the image,
 * upload it, set the uploaded picture as avatar, then send nick, birthday and sex together. Each
 * step starts only from the previous step's success callback, and every failure branch dismisses
 * the shared progressDialog. On full success the cached user and the RongIM user cache are updated
 * and HomeActivity opens.
 */
package com.almefen.pipiyuewan.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.component.BottomMenuDialog
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PhotoUtils
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.CustomEditText
import com.yanzhenjie.permission.AndPermission

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Holds the form state between the click handlers and the asynchronous callbacks, so the fields
 * must be set before register() reads them.
 */
class RegisterActivity : UmengBaseActivity() {

    /**
     * Set only by onSelectedPhotoResult; register() refuses to submit while it is null.
     */
    private var selectUri: Uri? = null

    private var avatarUploader: PhotoUtils? = null
    /**
     * Assigned together with birthDate by selectBirthDay, as text in yyyy-MM-dd form.
     */
    private var birthday: String? = null
    private var birthDate: Date? = null
    /**
     * Captured from the nick field when register() runs; batchUpdateInfo later dereferences it
     * with !!, relying on that earlier validation.
     */
    private var nick: String? = null
    /**
     * Defaults to male to match the male option preselected in initView.
     */
    private var gender = User.USER_SEX_MALE
    /**
     * One dialog spans the whole upload chain, so whichever callback ends the chain, by failure or
     * by final success, has to dismiss it.
     */
    private var progressDialog: ProgressDialog? = null
    private var dialog: BottomMenuDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // request codes used by PhotoUtils for pick, capture and crop
            2, 3, 4 ->
                avatarUploader?.onActivityResult(this@RegisterActivity,
                        requestCode, resultCode, data, 150)
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }

        // Delivered photos go to onSelectedPhotoResult; a cancel leaves the current avatar
        // unchanged.
        avatarUploader = PhotoUtils(object : PhotoUtils.OnPhotoResultListener {
            override fun onPhotoResult(uri: Uri?) {
                onSelectedPhotoResult(uri)
            }

            override fun onPhotoCancel() {}
        })

        findViewById<CircleImageView>(R.id.iv_user_logo)?.setOnClickListener {
            showPhotoDialog()
        }
        // The sex options act as a pair of radio buttons: each click selects one, deselects the
        // other and updates gender.
        findViewById<TextView>(R.id.tv_user_sex_male)?.isSelected = true
        findViewById<TextView>(R.id.tv_user_sex_female)?.isSelected = false
        findViewById<TextView>(R.id.tv_user_sex_male)?.setOnClickListener {
            findViewById<TextView>(R.id.tv_user_sex_male)?.isSelected = true
            findViewById<TextView>(R.id.tv_user_sex_female)?.isSelected = false
            gender = User.USER_SEX_MALE
        }
        findViewById<TextView>(R.id.tv_user_sex_female)?.setOnClickListener {
            findViewById<TextView>(R.id.tv_user_sex_male)?.isSelected = false
            findViewById<TextView>(R.id.tv_user_sex_female)?.isSelected = true
            gender = User.USER_SEX_FEMALE
        }
        findViewById<CustomEditText>(R.id.et_user_birthday)?.setOnClickListener {
            selectBirthDay()
        }
        findViewById<TextView>(R.id.tv_register_button)?.setOnClickListener {
            register()
        }
    }

    private fun showPhotoDialog() {
        // A visible earlier menu is dismissed before the field is overwritten, so two bottom menus
        // never show at once.
        if (null != dialog) {
            if (dialog?.isShowing!!) {
                dialog?.dismiss()
            }
        }
        dialog = BottomMenuDialog(this)
        // The confirm button picks from the gallery, and the middle button goes through the camera
        // permission request first.
        dialog?.setConfirmListener(View.OnClickListener {
            avatarUploader?.selectPicture(this@RegisterActivity)
        })
        dialog?.setMiddleListener(View.OnClickListener {
            takePhoto()
        })
        dialog?.show()
    }

    private fun takePhoto() {
        // Asks for the CAMERA runtime permission and starts the capture only once it is granted; a
        // denial does nothing.
        AndPermission.with(this@RegisterActivity)
                .runtime()
                .permission("android.permission.CAMERA")
                .onGranted({
                    avatarUploader?.takePicture(this@RegisterActivity)
                })
                .onDenied({
                })
                .start()
    }

    /**
     * 注册用户
     */
    private fun register() {
        // Checks run in this order, avatar then birthday then nickname, and the first missing
        // value stops registration with its own toast.
        if (selectUri == null) {
            CommonToast.show("頭像不能為空")
            return
        }
        if (FP.empty(birthday)) {
            CommonToast.show("生日不能為空")
            return
        }
        nick = findViewById<CustomEditText>(R.id.et_user_nick)?.editableText?.toString()
        if (FP.empty(nick)) {
            CommonToast.show("昵稱不能為空")
            return
        }

        progressDialog = ProgressDialog.show(this, "", getString(R.string.common_submit_data_tips), true)

        // Luban leaves images at or below the ignoreBy threshold (300, in KB) uncompressed; the
        // result is passed to uploadPhoto.
        Luban.with(baseContext)
                .ignoreBy(300)
                .load(selectUri)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File?) {
                        Logger.i("Compress success : ${file!!.path}")
                        val uri = Uri.fromFile(file)
                        uploadPhoto(uri)
                    }

                    override fun onError(e: Throwable?) {
                        Logger.i("Compress error : ${e!!.message}")
                        // If compression fails, the original selected image is uploaded instead,
                        // so registration does not stop here.
                        uploadPhoto(selectUri)
                    }
                }).launch()
    }

    /**
     * 上传头像图片
     */
    private fun uploadPhoto(uri: Uri?) {
        UserService.uploadPicture(uri, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                progressDialog?.dismiss()
                Toast.makeText(this@RegisterActivity, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(responseBody: JSONObject) {
                // Success is judged by the body's code field, not only by transport success; the
                // data object must carry url and picId.
                if (responseBody.getIntValue("code") == 200) {
                    var uploadPhoto = responseBody.getJSONObject("data").getString("url")
                    val pid = responseBody.getJSONObject("data").getInteger("picId")
                    updateUserAvatar(pid, uploadPhoto)
                } else {
                    progressDialog?.dismiss()
                    Toast.makeText(this@RegisterActivity, responseBody.getString("desc"), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun updateUserAvatar(picId: Int, url: String) {
        // Links the uploaded picture to the account by its picId; the url is kept only to update
        // the local user cache.
        UserService.uploadAvatar(picId, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                progressDialog?.dismiss()
                Toast.makeText(this@RegisterActivity, getString(R.string.upload_photo) + getString(R.string.failure), Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // A null body is treated as failure; its toast then shows a null desc.
                if (null != responseBody && responseBody.getIntValue("code") == 200) {
                    // 更新头像成功，保存数据
                    UserInfoManager.getInstance().user?.avatar = url
                    // 上传个人信息
                    batchUpdateInfo()
                } else {
                    progressDialog?.dismiss()
                    Toast.makeText(this@RegisterActivity, responseBody?.getString("desc"), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun batchUpdateInfo() {
        val params = HashMap<String, String>()
        // The server receives sex as the string form of the gender constant, for example the value
        // of User.USER_SEX_MALE.
        params["nick"] = nick!!
        params["birthday"] = birthday!!
        params["sex"] = gender.toString()
        UserService.batchUpdateUserInfo(params, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                progressDialog?.dismiss()
                CommonToast.show("服務器繁忙，請稍後再試")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())

                // Dismissed before the code is checked, so the dialog closes on both the success
                // and the error branch.
                progressDialog?.dismiss()
                if (null != responseBody && responseBody.getIntValue("code") == 200) {
                    // The RongIM cache gets the local selected image uri as portrait, not the
                    // uploaded url.
                    RongIM.getInstance().refreshUserInfoCache(
                            UserInfo(UserInfoManager.getInstance().loginUserId.toString(),
                                    nick, selectUri))
                    UserInfoManager.getInstance().user?.nick = nick
                    UserInfoManager.getInstance().user?.sex = gender
                    // Stored as epoch milliseconds, or 0 when no birthDate was set.
                    UserInfoManager.getInstance().user?.birthday = if (birthDate != null) birthDate!!.time else 0

                    var intent = Intent(this@RegisterActivity, HomeActivity::class.java)
                    // Page index 0 is passed so HomeActivity opens on its first page; finish()
                    // keeps the user from coming back to this screen.
                    intent.putExtra("page", HomeActivity.TAB_ROOM)
                    startActivity(intent)
                    finish()
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    @SuppressLint("SimpleDateFormat")
    private fun selectBirthDay() {
        val df = SimpleDateFormat("yyyy-MM-dd")
        val view = layoutInflater.inflate(R.layout.dialog_date_picker, null)
        // The picker starts preset to today's date.
        val dp = view.findViewById<View>(R.id.date_picker) as DatePicker

        val calendar = Calendar.getInstance()
        calendar.time = Date(System.currentTimeMillis())
        dp.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))

        AlertDialog.Builder(this@RegisterActivity)
                .setView(view)
                .setTitle("編輯生日")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(getString(R.string.confirm), { di, i ->
                    val nowdate = Date()
                    val now = GregorianCalendar()
                    now.time = nowdate
                    val nowyear = now.get(Calendar.YEAR)
                    // Zero-based like the picker's month, so the two compare directly.
                    val nowmon = now.get(Calendar.MONTH)
                    val nowday = now.get(Calendar.DAY_OF_MONTH)
                    // The picked year, month and day are compared against the current ones; if
                    // this finds the pick later, a toast is shown and the stored birthday stays
                    // unchanged.
                    if (dp.year > nowyear || (dp.year == nowyear && dp.month > nowmon) || (dp.year == nowyear && dp.month == nowmon && dp.dayOfMonth > nowday)) {
                        Toast.makeText(this@RegisterActivity, "請設置今天之前的日期", Toast.LENGTH_SHORT).show()
                    } else {
                        var year = dp.year
                        var month = dp.month
                        var day = dp.dayOfMonth
                        val diffyear = nowyear - year
                        val diffmon = nowmon - month
                        val diffday = nowday - day
                        Logger.i("selectBirthDay onDateSet diffyear == %d, diffmon == %d, diffday == %d", diffyear, diffmon, diffday)

                        // shift the chosen date back so the user is at least 18
                        if (diffyear <= 18) {
                            // Example: a pick 14 years before the current year gives diffyear 14,
                            // so year moves back 4 more, landing 18 years before the current year.
                            if (diffyear < 18) {
                                year -= 18 - diffyear
                            }

                            // With a negative diffmon, month shifts by diffmon; if diffday is also
                            // positive, the day is replaced by the current day.
                            if (diffmon < 0 && diffday > 0) {
                                month += diffmon
                                day = nowday
                            }

                            if (diffmon < 0 && diffday <= 0) {
                                month += diffmon
                            }

                            // When the adjusted month equals nowmon and the picked day is after
                            // today's, the day is pulled back by diffday.
                            if (nowmon - month == 0 && diffday < 0) {
                                day += diffday
                            }

                        }
                        Logger.i("selectBirthDay onDateSet year == %d, month == %d, day == %d", year, month, day)

                        // The calendar keeps the current time of day, and by default it rolls
                        // out-of-range values over: a month of -1 becomes December of the year
                        // before.
                        var selectc = Calendar.getInstance()
                        selectc.set(Calendar.YEAR, year)
                        selectc.set(Calendar.MONTH, month)
                        selectc.set(Calendar.DAY_OF_MONTH, day)

                        birthDate = selectc.time
                        // Formats as yyyy-MM-dd, for example year 2000, month index 0 and day 5
                        // give 2000-01-05, and shows the result in the read-only birthday field.
                        birthday = df.format(selectc.time)
                        findViewById<CustomEditText>(R.id.et_user_birthday).setText(birthday)
                    }
                })
                .show()
    }

    private fun onSelectedPhotoResult(uri: Uri?) {
        selectUri = uri
        // The add-logo drawable is the placeholder while the chosen image loads into the avatar
        // view.
        ImageUtil.loadImage(this@RegisterActivity, uri, R.drawable.icon_register_add_logo, findViewById<CircleImageView>(R.id.iv_user_logo))
    }

}
