/*
 * Shows a centred dialog of nine seat tiles for choosing which room members join one side of a PK,
 * and keeps the choice in the shared group lists on VoiceRoomStartPkActivity. show() packs the
 * side into the arguments, onCreate reads it back, and onViewCreated fills each tile from the
 * cached seat info. Clicking a tile moves its user into or out of the current side's list and
 * posts PkMemberChangeEvent. The other side's list is read but never changed, so a user already on
 * that side is shown as taken.
 */
package com.almefen.pipiyuewan.voiceroom.widget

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
import android.view.WindowManager
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.ViewUtils
import com.almefen.pipiyuewan.voiceroom.VoiceRoomStartPkActivity
import com.almefen.pipiyuewan.voiceroom.event.PkMemberChangeEvent
import org.greenrobot.eventbus.EventBus
import com.almefen.pipiyuewan.util.requireView

class RoomPkMemberSelectDialog : DialogFragment() {

    companion object{
        const val TAG = "RoomPkMemberSelectDialog"

        @JvmStatic
        fun show(activity: Activity, fragmentManager: FragmentManager,
                 type: Int) {
            // The key "groupType" must match the one read in onCreate; 0 means group A and any
            // other value means group B.
            val bundle = Bundle().apply {
                putInt("groupType", type)
            }
            ViewUtils.showPopupComponent<RoomPkMemberSelectDialog>(
                activity,
                fragmentManager,
                bundle,
                RoomPkMemberSelectDialog::class.java,
                TAG
            )
        }

    }

    /**
     * Filled in layout order pk_member_0 to pk_member_8, so list index equals seat position: 0 is
     * the owner seat and guest seats use their own index.
     */
    private var memberSelectViewList = ArrayList<PkMemberSelectView>()
    private var groupType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NORMAL,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )
        // With no arguments the dialog falls back to 0 and edits group A.
        groupType = arguments?.getInt("groupType") ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setDimAmount(0.6f)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setWindowAnimations(R.style.DialogAnimation)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setGravity(Gravity.CENTER)
        // Fixed size of 330 by 250 dp, centred by the gravity set above.
        dialog.window?.setLayout(PixelUtil.dp2Px(activity, 330f),
            PixelUtil.dp2Px(activity, 250f))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_member_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_cancel)
            ?.setOnClickListener { dismissAllowingStateLoss() }

        // The nine lookups must stay in this order, because seat.index below is used directly as
        // the list index.
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_0))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_1))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_2))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_3))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_4))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_5))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_6))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_7))
        memberSelectViewList.add(requireView().findViewById<PkMemberSelectView>(R.id.pk_member_8))

        memberSelectViewList.forEach {
            it.setOnClickListener { view -> onMemberSelectViewClick(view as PkMemberSelectView) }
        }
        // With no cached seat info, no tile gets updateState and the tiles keep whatever state the
        // layout gives them.
        VoiceRoomCore.cacheRoomSeatInfo?.let {
            val ow = it.seat_ow
            // The owner always goes into tile 0; a null owner gets STATE_EMPTY from getUserState.
            memberSelectViewList[0].updateState(ow, getUserState(ow))
            if (!FP.empty(it.seat_guest)) {
                // Each guest's index must lie in 0..8 or the list lookup throws; guests are walked
                // only when FP.empty reports the list as non-empty.
                for (seat in it.seat_guest!!) {
                    memberSelectViewList[seat.index].updateState(seat, getUserState(seat))
                }
            }
        }
    }



    /**
     * Toggles a tile between selected and not selected for the current side only; tiles that are
     * empty or taken by the other side fall into the else branch and ignore the click.
     */
    private fun onMemberSelectViewClick(selectView: PkMemberSelectView) {
        when (selectView.getState()) {
            PkMemberState.STATE_SELECTED -> {
                if (groupType == 0) {
                    VoiceRoomStartPkActivity.groupAMember.remove(selectView.getUserInfo())
                } else {
                    VoiceRoomStartPkActivity.groupBMember.remove(selectView.getUserInfo())
                }
                // The tile keeps the same user and only its state flips, so a second click
                // reverses the first.
                selectView.updateState(selectView.getUserInfo(), PkMemberState.STATE_NOT_SELECTED)
                //用户选择列表更新
                EventBus.getDefault().post(PkMemberChangeEvent())
            }
            PkMemberState.STATE_NOT_SELECTED -> {
                if (groupType == 0) {
                    // A NOT_SELECTED tile always has a user, because getUserState returns
                    // STATE_EMPTY for null, so the !! here relies on that.
                    VoiceRoomStartPkActivity.groupAMember.add(selectView.getUserInfo()!!)
                } else {
                    VoiceRoomStartPkActivity.groupBMember.add(selectView.getUserInfo()!!)
                }
                selectView.updateState(selectView.getUserInfo(), PkMemberState.STATE_SELECTED)
                //用户选择列表更新
                EventBus.getDefault().post(PkMemberChangeEvent())
            }
            else -> {}
        }
    }

    /**
     * For example, with groupType 0 a user who is in groupBMember gets SELECTED_BY_OTHER_GROUP
     * even if also in groupAMember, because the other side's list is checked first.
     */
    private fun getUserState(userInfo: VoiceRoomUserInfo?): PkMemberState {
        if (userInfo == null) {
            return PkMemberState.STATE_EMPTY
        }
        return if (groupType == 0) {
            when {
                VoiceRoomStartPkActivity.groupBMember.contains(userInfo) -> {
                    PkMemberState.STATE_SELECTED_BY_OTHER_GROUP
                }
                VoiceRoomStartPkActivity.groupAMember.contains(userInfo) -> {
                    PkMemberState.STATE_SELECTED
                }
                else -> {
                    PkMemberState.STATE_NOT_SELECTED
                }
            }
        } else {
            // Mirror of the group A branch with the two lists swapped, so the other side is again
            // checked before the own side.
            when {
                VoiceRoomStartPkActivity.groupAMember.contains(userInfo) -> {
                    PkMemberState.STATE_SELECTED_BY_OTHER_GROUP
                }
                VoiceRoomStartPkActivity.groupBMember.contains(userInfo) -> {
                    PkMemberState.STATE_SELECTED
                }
                else -> {
                    PkMemberState.STATE_NOT_SELECTED
                }
            }
        }
    }
}
