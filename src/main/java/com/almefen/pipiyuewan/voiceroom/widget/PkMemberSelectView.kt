/*
 * Draws one member slot for PK selection. updateState records a user and a PkMemberState, then
 * redraws the avatar, nickname and badge to match, and the getters return those same values.
 * Fields start as STATE_EMPTY with no user, but no branch runs until updateState is first called,
 * so the inflated layout's defaults show until then.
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
import com.almefen.pipiyuewan.widgt.CircleImageView

class PkMemberSelectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var state = PkMemberState.STATE_EMPTY
    private var userInfo: VoiceRoomUserInfo? = null

    init {
        // Because attachToRoot is true, the layout's children become children of this view, and
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_pk_member_select_view, this, true)
    }

    public fun getUserInfo(): VoiceRoomUserInfo? {
        return userInfo
    }

    public fun getState(): PkMemberState {
        return state
    }

    public fun updateState(userInfo: VoiceRoomUserInfo?, state: PkMemberState) {
        // Both fields are stored before drawing, so the getters reflect this call; the branches
        // below read the parameter.
        this.state = state
        this.userInfo = userInfo
        when (state) {
            // An empty slot shows the empty-seat icon and hides the nickname and badge; userInfo
            // is not read here.
            PkMemberState.STATE_EMPTY -> {
                findViewById<CircleImageView>(R.id.iv_member_logo)
                    ?.setImageResource(R.drawable.icon_voice_room_seat_empty)

                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.GONE

                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.GONE
            }
            PkMemberState.STATE_NOT_SELECTED -> {
                // The three filled states draw the same way, with default_avatar as the image
                // placeholder, and differ only in the badge drawable.
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView>(R.id.iv_member_logo)
                )

                // Visibility is reset on purpose, because an earlier empty state may have hidden
                // the nickname and badge.
                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick

                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_unselected)

            }
            PkMemberState.STATE_SELECTED -> {
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView>(R.id.iv_member_logo)
                )

                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick

                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected)
            }
            PkMemberState.STATE_SELECTED_BY_OTHER_GROUP -> {
                ImageUtil.loadImage(
                    context,
                    userInfo?.avatar,
                    R.mipmap.default_avatar,
                    findViewById<CircleImageView>(R.id.iv_member_logo)
                )

                findViewById<TextView>(R.id.tv_member_nick)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_member_nick)?.text = userInfo?.nick

                findViewById<ImageView>(R.id.iv_member_selected_state)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_member_selected_state)?.setImageResource(R.drawable.icon_member_selected_by_other)
            }
        }
    }

}
