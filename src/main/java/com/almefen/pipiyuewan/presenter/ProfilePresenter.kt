/*
 * Drives a profile screen: it loads a user's details, sends follow, blacklist, friend,
 * profile-edit, avatar and picture-delete requests, and uploads picked photos, reporting results
 * to the screen and as toasts. Most actions go through the inherited request helper with a reply
 * callback and a failure callback, and a successful follow, blacklist or friend change calls
 * requestUserInfo again so the screen redraws from fresh data. onCreate must run before any event
 * or photo work, since it registers with EventBus and builds the PhotoUtils. onDestroy unregisters
 * and disposes the current upload. Dialogs live in fields so that opening one again first
 * dismisses the earlier instance.
 */
package com.almefen.pipiyuewan.presenter

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.luck.picture.lib.PictureSelector
import com.almefen.pipiyuewan.activity.EditRequestActivity
import com.almefen.pipiyuewan.activity.NewProfileActivity
import com.almefen.pipiyuewan.activity.ReportActivity
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.room.UserDetail
import com.almefen.pipiyuewan.component.AlbumSettingMenuDialog
import com.almefen.pipiyuewan.component.BottomMenuDialog
import com.almefen.pipiyuewan.component.MoreSettingMenuDialog
import com.almefen.pipiyuewan.core.room.event.AcceptEvent
import com.almefen.pipiyuewan.core.room.event.AddFriendCommitEvent
import com.almefen.pipiyuewan.fragment.room.BaseRequestPresenter
import com.almefen.pipiyuewan.gift.BasicGiftPageDialog
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.PhotoUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * Request paths for profile actions as format templates; callers fill each %d with a user id, and
 * the friend-request template takes the %s remark before the id.
 */
private const val TAG = "ProfilePresenter"
private const val FOLLOW_ACTION = "follow/follow?toUid=%d"
private const val UNFOLLOW_ACTION = "follow/unfollow?toUid=%d"
private const val ADD_BLACK_ACTION = "user/addToBlacklist?blockId=%d"
private const val DEL_BLACK_ACTION = "user/removeFromBlacklist?blockId=%d"
private const val ADD_FRIEND_ACTION = "friend/addFriendApply?remark=%s&toUid=%d"
private const val DEL_FRIEND_ACTION = "friend/deleteFriend?toUid=%d"
private const val PARAM = "user/userDetailInfo?targetUid=%d&withAlbum=true"
private const val SAVE_ACTION = "user/userEdit?"

/**
 * Typed on UserDetail for the base request class, which this class supplies through onParse and
 * createEmptyData, and listens for PhotoUtils callbacks.
 */
class ProfilePresenter(context: Context, view: NewProfileActivity) : BaseRequestPresenter<UserDetail>(context), PhotoUtils.OnPhotoResultListener {
    var view: NewProfileActivity? = view
    /**
     * Set only when a detail reply has errorCode 200 and a non-null user; the gift menu entry
     * reads it, so gifting does nothing until a detail load has succeeded.
     */
    private var mUserDetail: UserDetail? = null
    /**
     * Passed to requestPermissions in takePhoto; the grant result is delivered to the activity
     * with this code.
     */
    val REQUEST_CODE_ASK_PERMISSIONS = 101
    private var photoUtils: PhotoUtils? = null
    private var dialog: BottomMenuDialog? = null
    private var albumSettingDialog: AlbumSettingMenuDialog? = null
    private var moreSettingDialog: MoreSettingMenuDialog? = null
    /**
     * Reset to 0 each time showPhotoDialog opens and set to the allowed maximum only when the
     * gallery entry is chosen.
     */
    var selectLimitCount = 0
    /**
     * Holds the subscription of the latest upload batch; only the most recent one is disposed in
     * onDestroy.
     */
    private var uploadDisposable: Disposable? = null
    override fun onCreate() {
        super.onCreate()
        // Needed for the two @Subscribe methods below to receive events; onDestroy undoes it.
        EventBus.getDefault().register(this)
        // PhotoUtils reports back to this object through onPhotoResult and onPhotoCancel.
        photoUtils = PhotoUtils(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Disposing keeps a running upload from calling back into the screen after it is
        // destroyed.
        uploadDisposable?.dispose()
    }

    /**
     * Fetches the target user's details with album included; every successful follow, blacklist
     * and friend change calls this again so the screen shows the new state.
     */
    fun requestUserInfo(uid: Long) {
        Log.i("ProfilePresenter", "requestUserInfo $uid")
        val getUserInfo = String.format("user/userDetailInfo?targetUid=%d&withAlbum=true", uid)
        requestFromServer(getUserInfo, { userDetail: UserDetail ->
            Log.i("ProfilePresenter", "requestUserInfo rsp " + userDetail.errorCode + " id=" + userDetail.user?.userNum)
            // Replies with another errorCode or without a user are dropped silently, and the
            // screen keeps its previous data.
            if (userDetail.errorCode == 200 && userDetail.user != null) {
                mUserDetail = userDetail
                this@ProfilePresenter.view?.updateUserInfo(userDetail)
            }
        })
    }

    /**
     * add true follows, false unfollows; both paths refresh the profile on success and show a
     * toast either way.
     */
    fun follow(uid: Long, add: Boolean) {
        Log.i("ProfilePresenter", "follow $add")
        if (add) {
            val url = String.format("follow/follow?toUid=%d", uid)
            request(url, { jsonObject: JSONObject ->
                Log.i("ProfilePresenter", "add follow rsp " + jsonObject.toJSONString())
                if (jsonObject.getIntValue("errorCode") == 200) {
                    var desc = jsonObject.getString("desc")
                    requestUserInfo(uid)
                    // An empty desc is replaced with a default success text; a non-empty server
                    // text is shown as given.
                    if (desc != null && desc.isEmpty()) {
                        desc = "關註成功"
                    }
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                } else {
                    // Any errorCode other than 200 gets the same generic busy message, and the
                    // server's desc is not shown.
                    Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                            .show()
                }
            },
                    { err: String ->
                        Log.i("ProfilePresenter", "add follow rsp fail $err")
                        Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                                .show()
                    })
        } else {
            val unfollowUrl = String.format("follow/unfollow?toUid=%d", uid)
            request(unfollowUrl, { jsonObject: JSONObject ->
                Log.i("ProfilePresenter", "del follow rsp " + jsonObject.toJSONString())
                if (jsonObject.getIntValue("errorCode") == 200) {
                    var desc = jsonObject.getString("desc")
                    requestUserInfo(uid)
                    if (desc != null && desc.isEmpty()) desc = "取消關註成功"
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                            .show()
                }
            },
                    { err: String ->
                        Log.i("ProfilePresenter", "del follow rsp fail $err")
                        Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                                .show()
                    })
        }
    }

    /**
     * add true puts the user on the blacklist, false removes them; on success the profile is
     * reloaded so the blacklist flag the more-settings menu reads is current.
     */
    fun blackLi(uid: Long, add: Boolean) {
        Log.i("ProfilePresenter", "blackLi $add")
        if (add) {
            val sUrl = String.format("user/addToBlacklist?blockId=%d", uid)
            request(sUrl, { jsonObject: JSONObject ->
                Log.i("ProfilePresenter", "add blackLi rsp " + jsonObject.toJSONString())
                if (jsonObject.getIntValue("errorCode") == 200) {
                    requestUserInfo(uid)
                    // The success text here is fixed; unlike follow, the reply's desc is not used.
                    Toast.makeText(context, "拉黑成功", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                            .show()
                }
            },
                    { err: String ->
                        Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                                .show()
                        Log.i("ProfilePresenter", "add blackLi rsp fail $err")
                    })
        } else {
            val dUrl = String.format("user/removeFromBlacklist?blockId=%d", uid)
            request(dUrl, { jsonObject: JSONObject ->
                Log.i("ProfilePresenter", "add blackLi rsp " + jsonObject.toJSONString())
                if (jsonObject.getIntValue("errorCode") == 200) {
                    requestUserInfo(uid)
                    Toast.makeText(context, "移除黑名單成功！", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                }
            }) { err: String ->
                Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                Log.i("ProfilePresenter", "add blackLi rsp fail $err")
            }
        }
    }

    /**
     * Runs on the main thread; the event's content is not read, it only triggers a reload of the
     * profile now on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveAccept(event: AcceptEvent) {
        if (view != null) {
            requestUserInfo(view!!.uid)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFriendCommit(event: AddFriendCommitEvent) {
        // Uri.encode escapes the remark so spaces, ampersands and non-ASCII text cannot break the
        // query; for example a remark of a&b is sent as a%26b.
        val sendUrl = String.format("friend/addFriendApply?remark=%s&toUid=%d", Uri.encode(event.remark), event.targetUid)
        request(
                sendUrl,
                { jsonObject: JSONObject ->
                    Log.i("ProfilePresenter", "add friend rsp " + jsonObject.toJSONString())
                    val errorCode = jsonObject.getIntValue("errorCode")
                    // errorCode 10000 counts as success as well as 200; no profile reload happens
                    // here, unlike the other actions.
                    if (errorCode == 200 || 10000 == errorCode) {
                        var desc = jsonObject.getString("desc")
                        if (desc != null && desc.isEmpty()) {
                            desc = "申請成功"
                        }
                        Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                                .show()
                    }
                }
        ) { err: String ->
            Log.i(
                    "ProfilePresenter",
                    "add friend rsp fail $err"
            )
            Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * add true opens the request editor; the apply request itself is sent by onAddFriendCommit
     * when an AddFriendCommitEvent arrives. add false deletes the friend directly.
     */
    fun friend(uid: Long, add: Boolean) {
        Log.i("ProfilePresenter", "friend $add")
        if (add) {
            // The target is handed over through a static field, not an Intent extra, so it must be
            // set before the activity starts.
            EditRequestActivity.targetUid = uid
            val intent = Intent(context, EditRequestActivity::class.java)
            context.startActivity(intent)
        } else {
            val addUrl = String.format("friend/deleteFriend?toUid=%d", uid)
            request(addUrl, { jsonObject: JSONObject ->
                Log.i("ProfilePresenter", "del friend rsp " + jsonObject.toJSONString())
                if (jsonObject.getIntValue("errorCode") == 200) {
                    var desc = jsonObject.getString("desc")
                    requestUserInfo(uid)
                    if (desc != null && desc.isEmpty()) desc = "已刪除好友"
                    Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
                    // After deletion, the private conversation with this user is removed and
                    // muted; both calls pass a null callback, so their outcome is not checked.
                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, uid.toString(), null)
                    RongIMClient.getInstance().setConversationNotificationStatus(Conversation.ConversationType.PRIVATE, uid.toString(), Conversation.ConversationNotificationStatus.DO_NOT_DISTURB, null)
                } else {
                    Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                            .show()
                }
            },
                    { err: String ->
                        Log.i("ProfilePresenter", "del friend rsp fail $err")
                        Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                                .show()
                    })
        }
    }

    /**
     * params is appended as a raw query string, so the caller must encode its values; for example
     * nickname=x&age=20 becomes user/userEdit?nickname=x&age=20.
     */
    fun saveUserInfo(params: String) {
        Log.i("ProfilePresenter", "saveUserInfo  param: $params")
        val sendUrl = "user/userEdit?$params"
        request(
                sendUrl,
                { jsonObject: JSONObject ->
                    Log.i("ProfilePresenter", "saveUserInfo  result: " + jsonObject.toJSONString())
                    // The cached user info is refreshed before the view is told that saving
                    // finished. A reply carrying an errorCode other than 200 tells the view that
                    // saving failed.
                    if (!jsonObject.containsKey("errorCode") || jsonObject.getIntValue("errorCode") == 200) {
                        // A reply with no errorCode key at all also takes this success path.
                        UserInfoManager.getInstance().queryUserInfo(view!!.uid, false)
                        view?.onSaveComplate(true, "")
                    } else {
                        // A missing desc is turned into an empty string so the view always gets a
                        // non-null message.
                        view?.onSaveComplate(false, jsonObject.getString("desc") ?: "")
                    }
                }
        ) { errorMsg: String -> view?.onSaveComplate(false, errorMsg) }
    }

    /**
     * Maps the data object onto UserDetail, then copies the top-level errorCode and the data's
     * isBlack flag onto it; requestUserInfo's 200 check depends on that copied errorCode.
     */
    override fun onParse(responseBody: JSONObject): UserDetail {
        val data = responseBody.getJSONObject("data").toJavaObject(UserDetail::class.java)
        data.errorCode = responseBody.getIntValue("errorCode")
        data.isBlack = responseBody.getJSONObject("data").getBoolean("isBlack")
        return data
    }

    override fun createEmptyData(): UserDetail {
        return UserDetail()
    }

    /**
     * Left empty; pictures picked through the multi-select path arrive in onActivityResult under
     * code 50000 instead.
     */
    override fun onPhotoResult(uri: Uri?) {}
    override fun onPhotoCancel() {
        Log.i("ProfilePresenter", "onPhotoCancel")
    }

    /**
     * Must be forwarded by the activity. Codes 2 and 3 go to PhotoUtils, 50000 is the picture
     * selector's multi-pick result, and any other code is ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2, 3 -> photoUtils?.onActivityResult(view, requestCode, resultCode, data, 500)
            50000 -> {
                val selectList = PictureSelector.obtainMultipleResult(data)
                view?.showLoadingProcess()
                // Captured counter: it is changed in onNext and read in doOnComplete, and both run
                // on the main thread after observeOn.
                var uploadedCount = 0
                // Uploads run one after another on an io thread. A picture whose upload returns
                // null is skipped; an exception thrown by uploadPhoto ends the stream through the
                // error callback, so the remaining pictures are not sent.
                uploadDisposable = Observable.create(ObservableOnSubscribe<UploadInfo> {
                    for (media in selectList) {
                        val uri = Uri.parse(media.path)
                        val uploadInfo = uploadPhoto(uri)
                        if (uploadInfo != null) {
                            it.onNext(uploadInfo)
                        }
                    }
                    it.onComplete()
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete {
                            view?.hideLoadingProcess()
                            // For example, three pictures picked and one accepted gives a count of
                            // 1 and the success toast; zero accepted gives the busy toast.
                            if (uploadedCount > 0) {
                                Toast.makeText(view as Context?, "上傳成功！", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                            }
                        }
                        .subscribe({ t: UploadInfo ->
                            uploadedCount++
                            view?.uploadSuccess(t.uri, t.url, t.picId)
                        }, { e: Throwable ->
                            Log.i("ProfilePresenter", "upload fail $e")
                            // The error path hides the loading view itself, because doOnComplete
                            // does not run when the stream ends with an error.
                            view?.hideLoadingProcess()
                            Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
                        })
            }
        }
    }

    /**
     * The dialog is rebuilt on each call with the current friend and blacklist flags, so its
     * entries reflect the state at the moment it opens.
     */
    fun showMoreSettingDialog() {
        if (moreSettingDialog != null && moreSettingDialog!!.isShowing) {
            moreSettingDialog!!.dismiss()
        }
        moreSettingDialog = MoreSettingMenuDialog(view as Context?, view != null && view!!.isFriend(), view != null && view!!.isBlackLi())
        moreSettingDialog!!.setItemClickListener(object : MoreSettingMenuDialog.ItemClickListener {
            override fun onGiftClick() {
                if (view != null && mUserDetail != null) {
                    // Needs both a view and a loaded detail; the gift target is the loaded user's
                    // uid and user object.
                    BasicGiftPageDialog.show(view as Activity, view!!.getSupportFragmentManager(), mUserDetail!!.user!!.uid, mUserDetail!!.user, null)
                }
            }

            override fun onReportClick() {
                ReportActivity.reportUser(view as Activity?, view!!.uid)
            }

            // Toggles: removes from the blacklist when the view reports the user as blocked,
            // otherwise adds.
            override fun onBlacklistClick() {
                if (view != null && view!!.isBlackLi()) {
                    blackLi(view!!.uid, false)
                } else {
                    blackLi(view!!.uid, true)
                }
            }

            override fun onFriendClick() {
                // Same toggle pattern: a current friend is deleted, anyone else leads to the
                // friend-request editor.
                if (view != null && view!!.isFriend()) {
                    friend(view!!.uid, false)
                } else {
                    friend(view!!.uid, true)
                }
            }
        })
        moreSettingDialog!!.show()
    }

    /**
     * The confirm entry makes the picture the avatar and the middle entry deletes it; picId is
     * captured for both.
     */
    fun showAlbumSettingDialog(picId: Int) {
        if (albumSettingDialog != null && albumSettingDialog!!.isShowing) {
            albumSettingDialog!!.dismiss()
        }
        albumSettingDialog = AlbumSettingMenuDialog(view as Context?)
        albumSettingDialog?.setConfirmListener { setAsAvatar(picId) }
        albumSettingDialog?.setMiddleListener { delectPic(picId) }
        albumSettingDialog?.show()
    }

    /**
     * Uses the picture's server id; on success the shared user cache is refreshed through
     * UserInfoManager rather than through requestUserInfo.
     */
    private fun setAsAvatar(picId: Int) {
        Log.i("ProfilePresenter", "setAsAvatar $picId")
        val sUrl = String.format("user/uploadAvatar?picId=%d", picId)
        request(sUrl, { jsonObject: JSONObject ->
            Log.i("ProfilePresenter", "setAsAvatar rsp " + jsonObject.toJSONString())
            if (jsonObject.getIntValue("errorCode") == 200) {
                Toast.makeText(context, "設置成功", Toast.LENGTH_SHORT).show()
                UserInfoManager.getInstance().queryUserInfo(view!!.uid, false)
            } else {
                Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                        .show()
            }
        }) { err: String ->
            Log.i("ProfilePresenter", "setAsAvatar rsp fail $err")
            Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success the picture is also removed from the screen by its id, and an empty desc gets a
     * default text.
     */
    private fun delectPic(picId: Int) {
        val dUrl = String.format("/user/deletePicture?picId=%d", picId)
        request(dUrl, { jsonObject: JSONObject ->
            Log.i("ProfilePresenter", "del pic rsp " + jsonObject.toJSONString())
            if (jsonObject.getIntValue("errorCode") == 200) {
                var desc = jsonObject.getString("desc")
                if (desc != null && desc.isEmpty()) {
                    desc = "刪除成功"
                }
                view?.delePic(picId)
                Toast.makeText(context, desc, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT)
                        .show()
            }
        }) { err: String ->
            Log.i("ProfilePresenter", "del pic rsp fail $err")
            Toast.makeText(context, "服務器繁忙，稍候再試！", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The confirm entry opens multi-select with max as the limit; the middle entry goes to the
     * camera.
     */
    fun showPhotoDialog(max: Int) {
        selectLimitCount = 0
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        dialog = BottomMenuDialog(view as Context?)
        dialog?.setConfirmListener {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            selectLimitCount = max
            photoUtils?.selectMultiPicture(view as Activity?, max)
        }
        dialog?.setMiddleListener {
            takePhoto()
        }
        dialog?.show()
    }

    private fun takePhoto() {
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
        //判断是否为android 6.0以上并检查摄像头权限是否授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && view?.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again, so those cases get the explanatory
            // dialog, whose confirm button asks again.
            if (view != null && view!!.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                view?.requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        REQUEST_CODE_ASK_PERMISSIONS
                )
            } else {
                AlertDialog.Builder(context)
                        .setMessage("您需要在設置里打開相機權限。")
                        .setPositiveButton("確認") { di: DialogInterface?, i: Int ->
                            view?.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_ASK_PERMISSIONS)
                        }
                        .setNegativeButton("取消", null)
                        .create()
                        .show()
            }
        } else {
            // Reached below Android 6.0 or when camera permission is already granted. Nothing here
            // retries takePhoto after a later grant.
            photoUtils?.takePicture(view as Activity?)
        }
    }

    /**
     * Runs on the io thread inside the upload Observable and blocks on the network call. It
     * returns null for a missing or empty path and for any reply whose code is not 200.
     */
    @Throws(IOException::class)
    private fun uploadPhoto(uri: Uri?): UploadInfo? {
        // For example, Uri.parse("") has an empty path and yields null without a request.
        return if (uri == null || TextUtils.isEmpty(uri.path)) {
            null
        } else {
            val response = UserService.uploadPicture(uri)
            val data = JSON.parseObject(response.body()?.string())
            Log.i("ProfilePresenter", "onSuccess: " + data.toJSONString())
            // The success key checked here is code, not the errorCode used by the other replies in
            // this class.
            if (data.getIntValue("code") == 200) {
                val url = data.getJSONObject("data").getString("url")
                val picId = data.getJSONObject("data").getInteger("picId")
                UploadInfo(uri, url, picId)
            } else {
                val desc = data.getString("desc")
                null
            }
        }
    }
}
