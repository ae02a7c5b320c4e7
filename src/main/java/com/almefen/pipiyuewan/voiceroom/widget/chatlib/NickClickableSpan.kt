/*
 * Styles a run of chat text as a clickable nickname and, when it is tapped, opens a panel about
 * that user in the activity on top. updateDrawState applies the colour and removes the underline.
 * onClick compares the tapped uid and the logged-in user against the room owner and the managers
 * to choose between a management dialog and a plain info card.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib

import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.voiceroom.userinfocard.BasicUserInfoCard
import com.almefen.pipiyuewan.voiceroom.widget.RoomUserManagerDialog

class NickClickableSpan : ClickableSpan {
    internal var uid: Long = 0
    internal var color = -0x66000001

    constructor(userid: Long) {
        this.uid = userid
    }

    constructor(userid: Long, color: Int) {
        this.uid = userid
        this.color = color
    }

    /**
     * The string goes through Color.parseColor, so it must be colour text such as "#RRGGBB"; any
     * other text throws while the span is being built.
     */
    constructor(userid: Long, color: String) {
        this.uid = userid
        this.color = Color.parseColor(color)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.setColor(color)
        ds.isUnderlineText = false // 去掉下划线
    }

    override fun onClick(widget: View) {
        // A uid of zero or below makes the tap do nothing.
        if (uid > 0) {
            val isOwner = uid == VoiceRoomCore.getRoomOwId()

            VoiceRoomCore.isRoomManager(uid)
            val curId = UserInfoManager.getInstance().loginUserId
            val isMeOwner = curId == VoiceRoomCore.getRoomOwId()
            val isRoomManager = VoiceRoomCore.isRoomManager(curId)
            // The management dialog opens only if the tapped user is neither the viewer nor the
            // owner, and the viewer owns or manages the room; a viewer tapping their own name
            // always gets the info card.
            if (curId != uid && !isOwner && (isMeOwner || isRoomManager)) {
                // The top activity must be an AppCompatActivity, or the cast throws.
                val activity = VactorApplication.getInstance().topActivity as AppCompatActivity
                RoomUserManagerDialog.show(activity, activity.getSupportFragmentManager(), uid)
            } else {
                val activity = VactorApplication.getInstance().topActivity as AppCompatActivity
                BasicUserInfoCard.show(activity, activity.getSupportFragmentManager(), uid)
            }
        }

    }
}
