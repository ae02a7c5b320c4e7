/*
 * Shows a user's profile page. It works in one of three modes: viewing someone else (OTHER),
 * viewing yourself (SELF), or editing your own profile (EDIT). The uid and starting mode come from
 * the launch intent, and ProfilePresenter does the loading, saving, following and photo work. The
 * presenter reports back through updateUserInfo, onSaveComplate, uploadSuccess and delePic, which
 * keep userInfo and the on-screen layouts in step. The mode decides which toolbar button, bottom
 * action tabs and gift section are shown, and what the back key and the dialog OK button do.
 */
package com.almefen.pipiyuewan.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.AlbumItem
import com.almefen.pipiyuewan.bean.room.UserDetail
import com.almefen.pipiyuewan.component.TabFactory
import com.almefen.pipiyuewan.fragment.UserPrivilegeInfoFragment
import com.almefen.pipiyuewan.fragment.room.ActionBar
import com.almefen.pipiyuewan.fragment.room.ProfileInfoContainer
import com.almefen.pipiyuewan.presenter.ProfilePresenter
import com.almefen.pipiyuewan.util.ActivityUtil
import io.rong.imkit.RongIM
import kotlinx.android.synthetic.main.profile_layout.*

class NewProfileActivity : UmengBaseActivity() {
    private lateinit var toolbar: ActionBar

    private lateinit var presenter: ProfilePresenter

    // Profile owner's id, read from the intent. A value of 0 means no id was given, and the
    // activity closes.
    var uid: Long = 0

    // Last profile received from the presenter. It stays null until the first updateUserInfo, so
    // the is* checks below treat the user as not followed, not a friend and not in a room.
    var userInfo: UserDetail? = null

    // One of SELF, OTHER or EDIT. Set from the intent, then changed by the toolbar button and by a
    // successful save.
    private var mode = OTHER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_layout)
        // The presenter must exist before the presenter call and the click listeners that follow,
        // and toolbar must be bound before initView, because initToolbar uses it.
        presenter = ProfilePresenter(this, this)
        presenter.onCreate()
        toolbar = findViewById(R.id.toolbar)

        toolbar.updateTitle("個人信息")
        // Runs before requestUserInfo so the request uses the uid from the intent rather than 0.
        handleIntent()

        presenter.requestUserInfo(uid)
        initView()
        info_layout?.setAddAlbumClick(object : ProfileInfoContainer.AddAlbumClickListener{
            override fun onAddClick(max: Int) {
                presenter.showPhotoDialog(max)
            }
            override fun onOtherClick(view: View) {
                // Album tiles carry their picId as an Int tag, and only those taps are handled. In
                // EDIT mode a tap opens the per-picture settings; otherwise it opens the
                // full-screen viewer.
                if (view.tag is Int) {

                    if (mode == EDIT) {
                        presenter.showAlbumSettingDialog(view.tag as Int)

                    } else {
                        // Builds the viewer's url list in the layout's display order and finds the
                        // 1-based position of the tapped picture. For example, ids [7,3,9] with
                        // tag 3 give index 2. If no id matches, index stays 1.
                        var index = 1
                        val urls = ArrayList<String>()
                        val copyAlbum = ArrayList<AlbumItem>(userInfo?.album)
                        var i = 0
                        for (o in info_layout.getAlbumPicIdLi()) {
                            i++
                            val matched = copyAlbum.firstOrNull { it.picId == o  }
                            if ((view.tag is Int) && (o == view.getTag())) {
                                index = i
                            }
                            urls.add(matched!!.url)
                        }
                        val intent = Intent(this@NewProfileActivity, PhotoDetailActivity::class.java)
                        intent.putExtra(PhotoDetailActivity.KEY_FOR_POSITION, index)
                        intent.putStringArrayListExtra(PhotoDetailActivity.KEY_FOR_ARRAY, urls)
                        this@NewProfileActivity.startActivity(intent)
                    }

                }
            }

        })
    }

    // Removes the picture both from the layout and from userInfo.album, because the viewer looks
    // up urls by picId in userInfo.album.
    fun delePic(picId: Int) {
        info_layout?.removeItem(picId)
        userInfo?.album?.removeAll {
            it.picId == picId
        }
    }

    // Called after an upload finishes. It adds the new picture at the end of both the layout and
    // userInfo.album so the two stay aligned for the viewer lookup.
    fun uploadSuccess(uri: Uri, url: String, picId: Int) {

        val item = AlbumItem()
        item.url = url
        item.picId = picId
        info_layout?.addPicToLast(uri, url, picId)
        userInfo?.album?.add(item)
    }

    private fun handleIntent() {
        if (intent != null) {
            uid = intent.getLongExtra(UID_KEY, 0)
            mode = intent.getIntExtra(STYLE_KEY, OTHER)
        }
        // Viewing your own uid always forces SELF, even if the intent asked for EDIT or OTHER.
        if (UserInfoManager.getInstance().loginUserId == uid) {
            mode = SELF
        }

        if (uid == 0L) {
            finish()
            Log.e("NewProfileActivity", "uid is empty")
        }
    }

    // Runs on every profile response. It rebuilds the action tabs so they reflect the friend,
    // follow and room flags.
    fun updateUserInfo(data: UserDetail) {
        userInfo = data
        info_layout?.updateBaseInfo(data)
        gift_layout?.update(data.giftCounts, mode == SELF, data.user)

        initCtrlView()
    }

    private fun initView() {
        // Runs before any data has arrived, so OTHER mode first shows the default tabs;
        // updateUserInfo rebuilds them later.
        initCtrlView()
        initToolbar()
        if (supportFragmentManager.findFragmentById(R.id.fl_user_privilegeInfo_container) != null) return
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.add(R.id.fl_user_privilegeInfo_container, UserPrivilegeInfoFragment.instance(uid))
        beginTransaction.commitNowAllowingStateLoss()
    }

    private fun initToolbar() {
        toolbar.setPressBackListener {

            // Leaving edit mode with unsaved changes asks for confirmation. onOkBtnClick then
            // closes the page.
            if (mode == EDIT && isChanged()) {
                showDialog("是否放棄修改？")
            } else {
                finish()
            }
        }

        toolbar.setMoreItemClick {
            presenter.showMoreSettingDialog()
        }


        // This one button toggles the modes. In EDIT with changes, it saves and waits for
        // onSaveComplate. In EDIT without changes, it returns straight to SELF. From any other
        // mode, it enters EDIT and hides the gift section.
        toolbar.setRrightTvClick { view ->

            if (mode == EDIT) {
                if (isChanged()) {
                    showLoadingProcess()
                    presenter.saveUserInfo(info_layout.getUserInfoParam())
                } else {
                    mode = SELF
                    gift_layout?.visibility = View.VISIBLE
                    toolbar.showRrightTv("編輯")
                    info_layout?.switchMode(false)
                }
            } else {
                info_layout?.switchMode(true)
                toolbar.showRrightTv("保存")
                gift_layout?.visibility = View.GONE
                mode = EDIT
            }
        }

        // Only your own profile gets the edit button; other users get the more-settings item
        // instead.
        if (mode == SELF) {
            toolbar.showRrightTv("編輯")
        } else {
            toolbar.showMoreItem()
        }
    }

    override fun onBackPressed() {
        if (mode == EDIT && isChanged()) {
            showDialog("是否放棄修改？")
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
    // The shared dialog is used in two ways. In OTHER mode it is the unfollow confirmation, so OK
    // unfollows. In the other modes it is the discard-changes prompt, so OK closes the page.
    override fun onOkBtnClick() {
        if (mode == OTHER) {
            presenter.follow(uid, false)
        } else {
            finish()
            hideDialog()
        }
    }

    // Only a successful save leaves edit mode. On failure the user stays in EDIT with their edits
    // and sees the server tip.
    fun onSaveComplate(success: Boolean, tip: String) {
        hideLoadingProcess()

        if (success) {
            mode = SELF
            gift_layout?.visibility = View.VISIBLE
            toolbar.showRrightTv("編輯")
            info_layout?.switchMode(false)
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show()
        }
    }

    // Compares the edited parameter string with the saved one. TextUtils.equals treats two nulls
    // as equal, so with no data and no layout this counts as unchanged.
    private fun isChanged(): Boolean {
        val userInfoParam = info_layout?.getUserInfoParam()
        val oldParam = userInfo?.saveParam
        Log.i("NewProfileActivity", "oldParam = $oldParam")
        Log.i("NewProfileActivity", "newParam = $userInfoParam")
        return !TextUtils.equals(userInfoParam, oldParam)
    }

    private fun initCtrlView() {
        if (mode == OTHER) {
            // Clears the old tabs because this method runs again after each profile update and
            // would otherwise add duplicates.
            ctrl_layout?.removeAllViews()
            val chat = TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_msg, "發消息", View.OnClickListener {
                val herUid = userInfo?.user?.uid ?: return@OnClickListener
                if (herUid > 0) {
                    RongIM.getInstance().startPrivateChat(this, userInfo!!.user.uid.toString(), userInfo!!.user.nick)
                }
            })

            // Width 0 with weight 1 splits the row evenly among the tabs: three tabs, or four when
            // the add-friend tab is shown.
            val itemParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            itemParams.weight = 1f
            ctrl_layout?.addView(chat, itemParams)


            if (!isFriend()) {
                val friendFollow = TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_addfriend,"加好友", View.OnClickListener {
                    presenter.friend(uid, true)
                })
                ctrl_layout?.addView(friendFollow, itemParams)
            }

            val room = if (isLiving()) {
                TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_room,"房間", View.OnClickListener {
                    userInfo?.let {
                        ActivityUtil.gotoNewVoiceRoomActivity(this@NewProfileActivity, it.roomId.toString(), "")
                    }
                })
            } else {
                TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_noroom, "房間",View.OnClickListener {
                    Toast.makeText(this, "當前不在房間", Toast.LENGTH_SHORT).show()
                })
            }
            ctrl_layout?.addView(room, itemParams)

            // Tapping "already following" does not unfollow directly. It opens the confirmation
            // dialog, and onOkBtnClick performs the unfollow.
            val follow = if (isFollow()) {
                TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_follow,"已關注", View.OnClickListener {
                    showDialog("確定取消關注？")
                })
            } else {
                TabFactory.newInstance(this, ctrl_layout, R.drawable.icon_mine_addfollow, "加關注", View.OnClickListener {
                    presenter.follow(uid, true)
                })
            }
            ctrl_layout?.addView(follow, itemParams)

        } else {
            // In SELF and EDIT modes the whole action bar is hidden, because these actions only
            // apply to other users.
            ctrl_layout?.visibility = View.GONE
        }
    }




    companion object {
        var STYLE_KEY = "style_mode_key"
        var SELF = 0
        var OTHER = 1
        var EDIT = 2
        const val UID_KEY = "uid_key"
    }

    fun isFollow(): Boolean {
        return userInfo?.subscrible ?: false
    }

    fun isFriend(): Boolean {
        return userInfo?.friend ?: false
    }

    fun isBlackLi(): Boolean {
        return userInfo?.isBlack ?: false
    }

    // A user counts as being in a room only when roomId is positive and room details are also
    // present.
    fun isLiving(): Boolean {
        return (userInfo?.roomId ?: 0L) > 0 && userInfo?.room != null

    }


    // Passes every result on to the presenter.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }
}
