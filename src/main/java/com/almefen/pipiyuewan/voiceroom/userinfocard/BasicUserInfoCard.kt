/*
 * show() packs the uid into the fragment arguments and opens the card through
 * ViewUtils.showPopupComponent; onViewCreated reads it back, decides the manage entry, wires the
 * buttons, registers on EventBus and asks UserInfoManager for the user's detail. The answer comes
 * back as a QueryUserDetailInfoResultEvent, which is kept in mUserDetail and drawn by showDetail.
 * Follow and send-gift rely on that stored detail and do nothing until it has arrived. A
 * successful follow or unfollow updates the stored detail in place and redraws it without asking
 * again.
 */
package com.almefen.pipiyuewan.voiceroom.userinfocard

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.bean.room.UserDetail
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.gift.BasicGiftPageDialog
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.widget.RoomUserManagerDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException
import com.almefen.pipiyuewan.activity.NewProfileActivity

/**
 * A room user's card (bottom sheet), opened from a seat, the host seat or a nick in the chat:
 * avatar, nick, user number and intro of the user's detail; follow / unfollow, send a gift, open
 * the user's profile page. The owner and the room managers also get the manage entry (the room
 * user manager dialog) for anyone but themselves and the owner.
 */
class BasicUserInfoCard : DialogFragment() {

    companion object {
        const val TAG = "BasicUserInfoCard"
        private const val UID_KEY = "uid"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, uid: Long) {
            val params = Bundle().apply { putLong(UID_KEY, uid) }
            ViewUtils.showPopupComponent(activity, manager, params, BasicUserInfoCard::class.java, TAG)
        }
    }

    /**
     * Uid of the user shown; 0 when the arguments hold none.
     */
    private var mUid = 0L
    /**
     * Null until the event for mUid arrives; follow() and the gift button read it.
     */
    private var mUserDetail: UserDetail? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // No title bar, closes on an outside tap, transparent window so the layout's own
        // background shows, and kept to the bottom of the screen.
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawableResource(R.color.transparent)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onStart() {
        super.onStart()
        // Full screen width and the content's height, replacing the dialog window's default size
        // once it is shown.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_basic_user_info_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mUid = arguments?.getLong(UID_KEY, 0) ?: 0
        val loginUid = UserInfoManager.getInstance().loginUserId
        val owUid = VoiceRoomCore.getRoomOwId()
        // The owner and anyone else are excluded as targets; e.g. a manager opening another user's
        // card gets the entry, but not on the owner's card or their own.
        val canManage = mUid != loginUid && mUid != owUid &&
                (loginUid == owUid || VoiceRoomCore.isRoomManager(loginUid))
        view.findViewById<TextView>(R.id.tv_user_card_manage).apply {
            visibility = if (canManage) View.VISIBLE else View.GONE
            setOnClickListener {
                RoomUserManagerDialog.show(requireActivity(), requireActivity().supportFragmentManager, mUid)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.tv_user_card_follow).setOnClickListener { follow() }
        view.findViewById<View>(R.id.tv_user_card_send_gift).setOnClickListener {
            // Only once the detail with its user has arrived; a tap before that does nothing and
            // keeps the card open.
            mUserDetail?.user?.let {
                BasicGiftPageDialog.show(requireActivity(), requireActivity().supportFragmentManager, mUid, it, null)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<View>(R.id.tv_user_card_home_page).setOnClickListener {
            startActivity(Intent(context, NewProfileActivity::class.java).putExtra("uid_key", mUid))
            dismissAllowingStateLoss()
        }
        // Registered before the detail is asked for, so the result event can reach this card.
        EventBus.getDefault().register(this)
        UserInfoManager.getInstance().getUserDetailInfo(mUid, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so a closed card no longer receives detail
        // events.
        EventBus.getDefault().unregister(this)
    }

    private fun follow() {
        val detail = mUserDetail ?: return
        // The action is the opposite of the current state; e.g. uid 123 not yet followed gives
        // "follow/follow?toUid=123".
        val follow = !detail.isSubscrible
        val path = (if (follow) "follow/follow?toUid=" else "follow/unfollow?toUid=") + mUid
        RoomService.request(path, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                CommonToast.show("服務器繁忙，稍候再試！")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                // Only code 200 counts as success; the flag is flipped locally and redrawn,
                // otherwise the server's desc text is shown.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    detail.isSubscrible = follow
                    // The view is gone if the card was closed before the answer came.
                    view?.let { showDetail(it, detail) }
                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    private fun showDetail(view: View, detail: UserDetail) {
        // A detail without its user leaves the card as it is.
        val user = detail.user ?: return
        ImageUtil.loadImage(context, user.avatar, R.mipmap.default_avatar, view.findViewById<ImageView>(R.id.iv_user_card_avatar))
        view.findViewById<TextView>(R.id.tv_user_card_nick).text = user.nick
        view.findViewById<TextView>(R.id.tv_user_card_id).text = "ID: ${user.userNum}"
        view.findViewById<TextView>(R.id.tv_user_card_intro).text = user.intro
        // The button names the action a tap will take: unfollow when already followed.
        view.findViewById<TextView>(R.id.tv_user_card_follow).setText(
            if (detail.isSubscrible) R.string.vr_user_card_unfollow else R.string.vr_user_card_follow)
    }

    /** The user's detail; only the one this card shows is taken. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryUserDetailInfoResult(event: Event.QueryUserDetailInfoResultEvent) {
        // The event carries whichever user was queried, so details of other uids are ignored.
        val detail = event.mUserDetail ?: return
        if (detail.user?.uid == mUid) {
            mUserDetail = detail
            view?.let { showDetail(it, detail) }
        }
    }
}
