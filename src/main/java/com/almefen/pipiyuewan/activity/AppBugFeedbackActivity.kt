/*
 * Collects a bug report (description, time it happened, phone, QQ and picked screenshots) and
 * sends it to the server. Picked images come back through onActivityResult and onPhotoResult, are
 * shown as thumbnails and kept in bugImgs. On submit the form is checked and stored in fields.
 * Each image is then compressed and uploaded one at a time, each success starting the next, and
 * the returned URLs are joined into imgList before report() sends everything in one request. A
 * loading indicator stays up from submit until the final request answers or any step fails.
 */
package com.almefen.pipiyuewan.activity

import android.graphics.Color
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.support.v7.widget.Toolbar

import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.remote.AuthService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.CommonUtils
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.PhotoUtils
import com.almefen.pipiyuewan.widgt.CustomEditText

import java.io.File
import java.io.IOException

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AppBugFeedbackActivity : UmengBaseActivity(), PhotoUtils.OnPhotoResultListener {
    private var addIconView: View? = null

    /**
     * Uris of picked images in the order they were added; uploadBugImgs walks it by
     * uploadImgIndex. Nothing is ever removed from it.
     */
    private var bugImgs: ArrayList<Uri?> = ArrayList()

    private var photoUtils: PhotoUtils? = null
    /**
     * Copies of the form values, kept as fields because report() runs later from an upload
     * callback and reads them from here.
     */
    private var bugDesc:String? = null
    private var mobile:String? = null
    private var qq:String? = null
    private var bugHappenedTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_bug_feedback)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.app_bug_feedback)
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back)
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"))
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        val btn_submit = findViewById<TextView>(R.id.tv_button_submit)
        btn_submit?.let {
            btn_submit.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    submitBugFeedback()
                }
            })
        }

        addIconView = findViewById<ImageView>(R.id.add_icon)
        addIconView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addBugImg()
            }
        })
        photoUtils = PhotoUtils(this)
    }

    /**
     * Description and phone must be non-empty (FP.empty); happened-time and QQ may be blank. With
     * no images report() is called at once; otherwise the upload chain is reset and started.
     */
    private fun submitBugFeedback() {
        val et_bug_desc = findViewById<CustomEditText>(R.id.et_app_bug_desc)
        val bugDesc = et_bug_desc?.editableText?.toString()
        this.bugDesc = bugDesc;
        if (FP.empty(bugDesc)) {
            CommonToast.show("Bug描述不能為空")
            return
        }

        val et_bug_happened = findViewById<CustomEditText>(R.id.et_app_bug_happened_time)
        val bugHappenedTime = et_bug_happened?.editableText?.toString()
        this.bugHappenedTime = bugHappenedTime

        val et_mobile = findViewById<CustomEditText>(R.id.et_feedback_user_phone)
        val mobile = et_mobile?.editableText?.toString()

        if (FP.empty(mobile)) {
            CommonToast.show("聯繫手機不能為空")
            return
        }

        val et_qq = findViewById<CustomEditText>(R.id.et_feedback_user_qq)
        val qq = et_qq?.editableText?.toString()
        this.mobile = mobile
        this.qq = qq

        showLoadingProcess()
        if (FP.empty(bugImgs)) {
            report()
        } else {
            // Reset on every submit, so a chain that failed part-way earlier leaves no stale URLs
            // or wrong start index behind.
            imgList = ""
            uploadImgIndex = 0
            uploadBugImgs()
        }
    }

    /**
     * Comma-separated URLs gathered so far, and the index of the image now being uploaded.
     */
    private var imgList: String = ""
    private var uploadImgIndex: Int = 0

    /**
     * Handles the image at uploadImgIndex: compresses it with Luban, then passes the result to
     * uploadPhoto. If compression fails the original Uri is uploaded instead, so a compression
     * error does not stop the report.
     */
    private fun uploadBugImgs() {
        val imgUri = bugImgs[uploadImgIndex]

        imgUri?.let {
            // ignoreBy(300) has Luban leave files under 300 KB uncompressed.
            Luban.with(baseContext).ignoreBy(300).load(it)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file: File) {
                        Logger.i("Compress success : " + file.path)
                        val uri = Uri.fromFile(file)
                        uploadPhoto(uri)
                    }

                    override fun onError(e: Throwable) {
                        Logger.i("Compress error : " + e.message)
                        uploadPhoto(it)
                    }
                }).launch()
        }
    }

    /**
     * On a 200 code the returned URL is appended and the next image is started, or report() runs
     * after the last one. A network failure or non-200 code hides the loading indicator and ends
     * the chain with a toast; submitting again restarts from the first image.
     */
    private fun uploadPhoto(uri: Uri) {
        UserService.uploadPicture(uri, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Toast.makeText(
                    this@AppBugFeedbackActivity,
                    this@AppBugFeedbackActivity.getString(R.string.upload_photo) + this@AppBugFeedbackActivity.getString(R.string.failure),
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onSuccess(responseBody: JSONObject) {

                if (responseBody.getIntValue("code") == 200) {
                    val photoUrl = responseBody.getJSONObject("data").getString("url")
                    responseBody.getJSONObject("data").getInteger("picId")

                    // Example: URLs a then b give imgList "a", then "a,b"; the comma only goes
                    // between entries.
                    if (FP.empty(imgList)) {
                        imgList = photoUrl
                    } else {
                        imgList += "," + photoUrl
                    }

                    // The index advances only after a successful upload, so images go up strictly
                    // in order, one at a time.
                    uploadImgIndex++
                    if (uploadImgIndex < bugImgs.size) {
                        uploadBugImgs()
                    } else {
                        report()
                    }
                } else {
                    hideLoadingProcess()
                    Toast.makeText(
                        this@AppBugFeedbackActivity,
                        responseBody.getString("desc"), Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
    }

    /**
     * Fills the shared ReportActivity.reportParam template; the first three arguments are fixed,
     * the rest are the stored form values, with imgList empty when no images were picked. Code 200
     * closes the screen; any other code shows the server's desc and keeps the form for another
     * try.
     */
    private fun report() {
        val param =
            ReportActivity.reportParam.format(6, 2, 0, bugDesc, imgList, mobile, qq, bugHappenedTime)

        Log.i("submitBugFeedback", "param = $param")

        AuthService.report(param, object : RestRequestCallback {
            override fun onFailure(e: IOException) {
                hideLoadingProcess()
                Log.i("bgl", "exception:" + e.message)
                CommonToast.show("服務器異常，反饋Bug失敗")
            }

            override fun onSuccess(response: JSONObject) {
                hideLoadingProcess()
                Log.i("bgl", "response:" + response.toJSONString())
                if (response.getIntValue("code") == 200) {
                    CommonToast.show("感謝您的反饋，我們會盡快處理")
                    finish()
                } else {
                    CommonToast.show(response.getString("desc"))
                }
            }
        })
    }

    private fun addBugImg() {
        photoUtils?.apply {
            selectPicture(this@AppBugFeedbackActivity)
        }
    }

    override fun onPhotoCancel() {
    }

    /**
     * Only request code 4 is passed on to photoUtils, together with 500; other results are ignored
     * here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PhotoUtils.REQUEST_SELECT_PICTURE) {
            photoUtils?.apply {
                onActivityResult(this@AppBugFeedbackActivity, requestCode, resultCode, data, 500)
            }
        }
    }

    override fun onPhotoResult(uri: Uri?) {
        addGridItem(uri)
    }

    /**
     * Inserts the thumbnail at the front of bug_imgs_grid, so the newest image shows first, and
     * records the Uri for upload.
     */
    private fun addGridItem(uri: Uri?) {
        var image: ImageView
        val item = createItemView()
        image = item.findViewById(R.id.item_image)

        Glide.with(this@AppBugFeedbackActivity)
            .load(uri)
            .into(image)

        findViewById<LinearLayout>(R.id.bug_imgs_grid).addView(item, 0)
        // Once the row holds four children its last child is removed, keeping the row at three
        // views.
        if (findViewById<LinearLayout>(R.id.bug_imgs_grid).childCount == 4) {
            findViewById<LinearLayout>(R.id.bug_imgs_grid).removeViewAt(3)
        }

        bugImgs.add(uri)
    }

    /**
     * Builds a 75dp square with an 8dp gap on its right; CENTER_CROP fills the square without
     * distorting the image.
     */
    private fun createItemView(): View {
        val item = layoutInflater.inflate(R.layout.photo_item, null)
        val image = item.findViewById<ImageView>(R.id.item_image)

        val wh = CommonUtils.dpToPixel(75f, this@AppBugFeedbackActivity).toInt()
        val itemlayoutParams = LinearLayout.LayoutParams(wh, wh)

        image.scaleType = ImageView.ScaleType.CENTER_CROP
        itemlayoutParams.setMargins(
            0, 0, CommonUtils.dpToPixel(8f, this@AppBugFeedbackActivity).toInt(), 0
        )
        item.layoutParams = itemlayoutParams

        return item
    }

}
