/*
 * Shows one member slot in a selection grid: an avatar, a nickname and a badge whose image
 * reflects the slot's state. The layout is inflated once at construction. After that, callers
 * change the look only through updateState, which first records the user and state in properties
 * that are read-only from outside, then restyles the child views. The three filled states differ
 * only in the badge drawable. The empty state shows a placeholder seat image and hides the
 * nickname and badge.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerState.STATE_EMPTY
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerState.STATE_IN_MANAGER_LIST
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerState.STATE_NOT_SELECTED
import com.almefen.pipiyuewan.voiceroom.widget.RoomManagerState.STATE_SELECTED
import com.almefen.pipiyuewan.widgt.CircleImageView

class RoomManagerSelectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by updateState, so it reads back whatever user the slot was last given, which may
     * be null in any state.
     */
    var userInfo: VoiceRoomUserInfo? = null
        private set

    /**
     * Starts as STATE_EMPTY and changes only through updateState.
     */
    var state: RoomManagerState = STATE_EMPTY
        private set

    init {

        // attachToRoot is true, so the inflated children sit directly under this layout and the
        // findViewById calls in updateState find them.
        LayoutInflater.from(context).inflate(R.layout.layout_pk_member_select_view, this, true)

    }

    /**
     * Child views are looked up again on every call rather than cached. userInfo may be null even
     * for a filled state, in which case a null avatar and nick are passed on.
     */
    fun updateState(userInfo: VoiceRoomUserInfo?, state: RoomManagerState) {
        this.state = state
        this.userInfo = userInfo
        when (state) {
            STATE_EMPTY -> {
                // The nick and badge use GONE rather than INVISIBLE, so an empty slot takes no
                // space for them.
                findViewById<CircleImageView?>(R.id.iv_member_logo)?.setImageResource(R.drawable.icon_voice_room_seat_empty)
                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = View.GONE
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = View.GONE
            }
            STATE_NOT_SELECTED -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_member_logo))
                // Visibility is set back to VISIBLE in every filled state because an earlier
                // STATE_EMPTY call may have hidden these views.
                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_unselected)
            }
            STATE_SELECTED -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_member_logo))
                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected)
            }
            STATE_IN_MANAGER_LIST -> {
                ImageUtil.loadImage(context, userInfo?.avatar, R.mipmap.default_avatar, findViewById<CircleImageView>(R.id.iv_member_logo))
                findViewById<TextView?>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.tv_member_nick)?.text = userInfo?.nick
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                // The filled states differ only in this drawable: unselected, selected, or
                // selected_by_other for a user already in the manager list.
                findViewById<ImageView?>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected_by_other)
            }
            else ->{

            }
        }
    }

}
