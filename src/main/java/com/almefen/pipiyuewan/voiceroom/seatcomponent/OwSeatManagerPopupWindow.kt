/*
 * Shows a drop-down menu of actions for one voice-room seat and sends the chosen action to
 * VoiceRoomCore. setIndex should run before show, because it stores the seat number and captures
 * that seat's right info, which the mute, lock and music buttons read. show wires the five buttons
 * and then anchors the popup below a view. Every button dismisses the popup right after starting
 * its action, without waiting for a result.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomSeatRightInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonToast

import java.io.IOException

class OwSeatManagerPopupWindow constructor(contentView: View?, width: Int, height: Int
): PopupWindow(contentView, width, height) {

    /**
     * Seat number passed unchanged to VoiceRoomCore and the online-user page; it stays 1 if
     * setIndex is never called.
     */
    private var index = 1

    /**
     * Snapshot taken in setIndex; while it is null, the mute, lock and music buttons only dismiss
     * the popup.
     */
    private var seatRightInfo: VoiceRoomSeatRightInfo? = null

    fun setIndex(index: Int):OwSeatManagerPopupWindow{
        this.index = index
        seatRightInfo = VoiceRoomCore.getSeatRightInfo(index)
        return this
    }

    init {
        isOutsideTouchable = true
    }

    fun show(anchorView: View) {
        initClickEvent()
        // The popup drops below the anchor, 15 pixels lower than the anchor's bottom edge.
        showAsDropDown(anchorView, 0, 15)
    }

    private fun initClickEvent() {
        val btnTake = contentView.findViewById<TextView>(R.id.tv_take_seat_button)
        val btnInvite = contentView.findViewById<TextView>(R.id.tv_baoren_button)
        val btnMute = contentView.findViewById<TextView>(R.id.tv_mic_mute_button)
        val btnForbidden = contentView.findViewById<TextView>(R.id.tv_mic_lock_button)
        val btnMusic = contentView.findViewById<TextView>(R.id.tv_music_button)
        btnInvite.setOnClickListener {
            ActivityUtil.gotoRoomOnlineUserListPage(contentView.context,
                    true, index)
            dismiss()
        }
        btnMute.setOnClickListener {
            seatRightInfo?.run {
                // Requests the opposite of the cached flag, so a seat cached with mute true is
                // sent false.
                VoiceRoomCore.muteSeatMic(index, !mute)
            }
            dismiss()
        }
        btnForbidden.setOnClickListener {
            seatRightInfo?.run {
                // Passes true only when block is 1; any other value, including 2, which
                // RoomSeatView draws as locked, passes false.
                VoiceRoomCore.blockSeat(index, block == 1)
            }
            dismiss()
        }
        btnMusic.setOnClickListener {
            seatRightInfo?.run {
                // Passes true only when the cached music value is 1.
                VoiceRoomCore.switchMusic(index, music == 1)
            }
            dismiss()
        }
        btnTake.setOnClickListener {
            // Takes the seat for the logged-in user; a failure only shows a toast, and the popup
            // is dismissed without waiting for the result.
            VoiceRoomCore.takeSeat(UserInfoManager.getInstance().loginUserId, index, null, object : RestRequestCallback {
                override fun onSuccess(responseBody: JSONObject?) {
                    // A null body counts as success and shows nothing; any code other than 200,
                    // such as 500, shows the failure toast.
                    if (responseBody != null && responseBody.getIntValue("code") != 200) {
                        CommonToast.show("上麥失敗")
                    }
                }

                override fun onFailure(e: IOException?) {
                    CommonToast.show("上麥失敗")
                }

            })
            dismiss()
        }
    }

}
