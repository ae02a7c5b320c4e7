/*
 * Shows a full-width dialog pinned to the bottom of the screen for sending one gift. The static
 * show packs the user and an optional gift into arguments and passes them to
 * ViewUtils.showPopupComponent. onViewCreated reads them back and resolves the gift against the
 * room core's cached gift list. It then hands the gift, the user and the room-joined flag to the
 * layout's GiftSendView, which is also given this dialog. When no gift can be resolved, the dialog
 * closes itself.
 */
package com.almefen.pipiyuewan.gift

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.bean.room.UserGiftInfoItem
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.util.ViewUtils

/**
 * Bottom sheet for sending one gift to a user: it holds a GiftSendView (amounts, receivers, send)
 * over the gift given, or, with none given, the first gift of the room's gift list. In a room the
 * gift can also go to the owner and everyone on a seat.
 */
class BasicGiftPageDialog : DialogFragment() {

    companion object {
        const val TAG = "BasicGiftPageDialog"
        private const val KEY_UID = "uid"
        private const val KEY_USER = "user"
        private const val KEY_GIFT = "gift"

        @JvmStatic
        fun show(activity: Activity, manager: FragmentManager, uid: Long, user: User?, gift: UserGiftInfoItem?) {
            val params = Bundle().apply {
                putLong(KEY_UID, uid)
                putSerializable(KEY_USER, user)
                putSerializable(KEY_GIFT, gift)
            }
            ViewUtils.showPopupComponent(activity, manager, params, BasicGiftPageDialog::class.java, TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
            window?.setBackgroundDrawableResource(R.color.transparent)
            window?.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, where DialogFragment shows its dialog, so the full width
        // replaces the window's default size while the height follows the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_basic_gift_page_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val user = arguments?.getSerializable(KEY_USER) as User?
        val item = arguments?.getSerializable(KEY_GIFT) as UserGiftInfoItem?
        val gifts = VoiceRoomCore.getCacheGiftList()?.first.orEmpty()
        val gift = if (item != null) {
            // Gifts are matched by name only. For example, an item whose name is absent from the
            // cached list becomes a new gift info built from the item, with its icon also used as
            // the image.
            gifts.firstOrNull { it.name == item.name } ?: VoiceRoomGiftInfo().apply {
                name = item.name
                icon = item.icon
                image = item.icon
                price = item.price
                type = 1
            }
        } else {
            gifts.firstOrNull()
        }
        if (gift == null) {
            // Allowing state loss avoids the exception a plain dismiss throws once the host's
            // state has been saved.
            dismissAllowingStateLoss()
            return
        }
        view.findViewById<GiftSendView>(R.id.gift_send_view).apply {
            setDialog(this@BasicGiftPageDialog)
            updateInfo(gift, user, VoiceRoomCore.isJoinRoom())
        }
    }
}
