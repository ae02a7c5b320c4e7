/*
 * Draws one voice-room seat as empty, locked or occupied, and updates it live from EventBus
 * events. updateRoomSeatInfo stores the seat and picks a renderer. The renderers read seat rights
 * from VoiceRoomCore using the zero-based seatIndex plus one. While an occupied seat is drawn, the
 * aperture field is set, and it later decides the border colour that volume events apply while the
 * user speaks. The view registers with EventBus when built and again when reattached, and
 * unregisters on detach.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.RoomAudioSpeakerInfo
import com.almefen.pipiyuewan.core.agora.event.AudioVolumeIndicationEvent
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionBroEvent
import com.almefen.pipiyuewan.util.CommonPref
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.PixelUtil
import com.almefen.pipiyuewan.util.SvgaPlayerUtil
import com.almefen.pipiyuewan.voiceroom.event.CloseMicDecotationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationListEvent

import kotlinx.android.synthetic.main.layout_room_seat_view.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomSeatView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Bound in init to vip_mic_expression_view; it plays this seat's mic expression animations.
     */
    private var micExpressionPlayer: SvgaPlayerUtil? = null
    private var seatIndex: Int = -1//从0开始
    private var seatInfo: RoomSeatInfo? = null
    private var isBossSeat: Boolean = false
    /**
     * Read once at construction from CommonPref, with a default of true; when it is false, seat
     * decorations are never shown.
     */
    private var micBackgroundShowStatus = true

    init {
        // Lets child views draw past the seat's bounds.
        clipChildren = false
        // The isRegistered check in onAttachedToWindow avoids the exception EventBus throws on
        // double registration, while still letting a reattached view receive events again.
        EventBus.getDefault().register(this)
        LayoutInflater.from(context).inflate(R.layout.layout_room_seat_view, this, true)
        micExpressionPlayer = SvgaPlayerUtil(vip_mic_expression_view, context, 0)
        iv_seat_in_edit_mode?.setOnClickListener {
            // Sends the one-based seat number; before updateRoomSeatInfo runs, seatIndex is -1, so
            // this posts 0.
            EventBus.getDefault().post(OpenMicDecorationListEvent(seatIndex + 1))
        }

        micBackgroundShowStatus = CommonPref.instance(context).getBoolean("MIC_BACKGROUND_SHOW_STATUS", true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Fields are stored before drawing because both renderers read seatIndex and showEmptyView
     * reads isBossSeat; a null seatInfo is drawn as empty.
     */
    fun updateRoomSeatInfo(index: Int, seatInfo: RoomSeatInfo?, isBossSeat: Boolean) {
        this.isBossSeat = isBossSeat
        this.seatInfo = seatInfo
        this.seatIndex = index
        when (seatInfo?.seatState) {
            RoomSeatState.SEAT_STATE_EMPTY -> showEmptyView()
            RoomSeatState.SEAT_STATE_TAKE -> showSeatViewTake(seatInfo!!)
            else -> showEmptyView()
        }
    }


    private fun showEmptyView() {
        tv_seat_user_nick?.text = ""
        room_seat_speaker_status?.setWaveStart(false)
        iv_seat_user_logo?.borderWidth = 0
        iv_seat_user_logo?.borderColor = Color.parseColor("#ffe2e2e2")

        iv_seat_mic_background?.visibility = View.GONE
        iv_seat_mic_background?.setImageDrawable(null)

        // Seat view 0 looks up seat 1 in VoiceRoomCore.
        val seatRightInfo = VoiceRoomCore.getSeatRightInfo(seatIndex + 1)
        seatRightInfo?.run {
            // A block value of 2 is drawn as locked: the lock icon replaces the seat image and the
            // mute badge is hidden.
            if (block == 2) {
                iv_seat_user_logo?.setImageResource(R.drawable.icon_seat_locked)
                iv_mic_mute_state?.visibility = View.GONE
            } else {
                iv_seat_user_logo?.setImageResource(R.drawable.icon_voice_room_seat_empty)
                iv_mic_mute_state?.visibility = if (mute) View.VISIBLE else View.GONE
                if (seatIndex == 0) {
                    iv_seat_user_logo?.setImageResource(R.drawable.icon_seat_host)
                }
                // The boss icon is set last, so it wins over the host icon when seat 0 is also the
                // boss seat.
                if (isBossSeat) {
                    iv_seat_user_logo?.setImageResource(R.drawable.icon_boss_seat)
                }
            }
        }
        // Without right info only the icon is reset, and the mute badge keeps whatever visibility
        // it had.
        if (seatRightInfo == null) {
            iv_seat_user_logo?.setImageResource(R.drawable.icon_voice_room_seat_empty)
        }
    }

    private fun showSeatViewTake(seatInfo: RoomSeatInfo) {
        tv_seat_user_nick?.text = seatInfo?.userInfo?.nick
        iv_seat_user_logo?.borderWidth = PixelUtil.dp2Px(context, 1f)
        ImageUtil.loadImage(context,
                seatInfo?.userInfo?.avatar,
                R.mipmap.default_avatar,
                iv_seat_user_logo)

        val seatRightInfo = VoiceRoomCore.getSeatRightInfo(seatIndex + 1)
        seatRightInfo?.run {
            iv_mic_mute_state?.visibility = if (mute) View.VISIBLE else View.GONE
        }


        // An aperture of 0 gives a red speaking highlight and a grey idle border; any other value,
        // or a missing user, gives gold for both.
        if (seatInfo?.userInfo?.aperture == 0) {
            aperture = 0
            room_seat_speaker_status?.setCenterColor(Color.parseColor("#e60012"))
            iv_seat_user_logo?.borderColor = Color.parseColor("#ffe2e2e2")
        } else {
            aperture = 1
            room_seat_speaker_status?.setCenterColor(Color.parseColor("#ffc016"))
            iv_seat_user_logo?.borderColor = Color.parseColor("#ffc016")
        }



        // The image is cleared when hidden so that a previous user's decoration does not stay
        // after the seat is redrawn.
        if (!FP.empty(seatInfo?.userInfo?.decoration) && micBackgroundShowStatus) {
            iv_seat_mic_background?.visibility = View.VISIBLE
            ImageUtil.loadImage(context,
                    seatInfo?.userInfo?.decoration,
                    -1,
                    iv_seat_mic_background)
        } else {
            iv_seat_mic_background?.visibility = View.GONE
            iv_seat_mic_background?.setImageDrawable(null)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioVolumeIndicationEvent(event: AudioVolumeIndicationEvent) {
        var info: RoomAudioSpeakerInfo? = null
        if (seatInfo != null) {
            if (seatInfo?.seatState == RoomSeatState.SEAT_STATE_TAKE) {
                // Looks up the speaker by the user's uid converted with toInt(), or by 0 when
                // there is no uid; a volume above 0 counts as speaking.
                info = event.speakers.get(seatInfo?.userInfo?.uid?.toInt() ?: 0)
                room_seat_speaker_status?.setWaveStart(info != null && info.volume > 0)
                // For example, with aperture 0 a volume of 5 gives a red border and silence gives
                // grey; with aperture 1 the border stays gold either way.
                iv_seat_user_logo?.borderColor = if (info != null && info.volume > 0) {
                    if (aperture == 0)
                        Color.parseColor("#e60012")
                    else
                        Color.parseColor("#ffc016")
                } else {
                    if (aperture == 0)
                        Color.parseColor("#ffe2e2e2")
                    else
                        Color.parseColor("#ffc016")
                }
            }
        }
    }

    /**
     * Style chosen by the last showSeatViewTake call, 0 for red and 1 for gold; it starts at 0.
     */
    private var aperture = 0

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomMicExpressionBroEvent(event: VoiceRoomMicExpressionBroEvent) {
        // Event indexes are one-based, so seat view 2 reacts to index 3.
        if (event.index == seatIndex + 1) {
            showMicExpression(event.micExpressionInfo)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(event: OpenMicDecorationEditModeEvent) {
        // Edit-mode events reach every registered seat view, so all of them show or hide the edit
        // icon together.
        iv_seat_in_edit_mode?.visibility = android.view.View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(event: CloseMicDecotationEditModeEvent) {
        iv_seat_in_edit_mode?.visibility = View.GONE
    }

    private fun showMicExpression(micExpressionInfo: VoiceRoomMicExpressionInfo) {
        micExpressionPlayer?.addSvgaAnimationByUrl(micExpressionInfo.link, null, 1)
    }

}
