/*
 * Drives the bottom control bar of a voice room. It wires buttons to the room audio mute, the mic
 * volume toggle, the gift panel, a chat input dialog and a shared extension area. That area hosts
 * either a more-functions component or a mic-expression component. Two flags record which panel is
 * open. Every open or close path sets them and then calls updateButtonStyle, which works out
 * clickability and icons from those flags, seat rights in VoiceRoomCore and mic state in
 * AgoraChannelCore. EventBus subscribers rerun that styling on seat, room, mic or mute changes.
 * Chat text is checked, sent as a RongIM chatroom message and echoed locally.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.hlin.sensitive.SimpleKWSeekerProcessor
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.agora.channel.AgoraChannelCore
import com.almefen.pipiyuewan.core.agora.event.MicStatusChangeEvent
import com.almefen.pipiyuewan.core.agora.event.RoomAudioMuteStatusChangeEvent
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.event.MyInSeatStatusChangeEvent
import com.almefen.pipiyuewan.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.InputUtil
import com.almefen.pipiyuewan.util.StringUtil
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage
import com.almefen.pipiyuewan.voiceroom.bean.ChannelNormalChatInfo
import com.almefen.pipiyuewan.voiceroom.event.BottomExtensionAreaShowStateChangeEvent
import com.almefen.pipiyuewan.voiceroom.event.CloseBottomExtensionAreaEvent
import com.almefen.pipiyuewan.voiceroom.event.CloseMicDecotationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationListEvent
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomKeyboardEvent
import com.almefen.pipiyuewan.voiceroom.giftpanel.GiftPanelFragment
import com.yanzhenjie.permission.AndPermission

import io.rong.imkit.RongIM
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.TextMessage

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.almefen.pipiyuewan.util.requireView

/**
 * Holds no room data of its own; besides the two panel flags and the lazily built chat dialog,
 * every decision reads VoiceRoomCore, AgoraChannelCore or UserInfoManager at the moment it runs.
 */
class VoiceRoomBottomFragment : UmengBaseFragment() {
    /**
     * True while the more-functions component is visible in the extension area. The open paths
     * clear the other flag or require it to be false, so at most one of the two flags is true at a
     * time.
     */
    private var isMoreFuncAreaShow = false
    /**
     * True while the mic-expression component is visible; it shares the cl_bottom_extension_area
     * container with the more-functions component.
     */
    private var isMicExpressionAreaShow = false

    companion object {
        const val TAG = "VoiceRoomBottomFragment"
        @JvmStatic
        fun instance(): VoiceRoomBottomFragment {
            // Takes no arguments and puts nothing in a Bundle, so every instance starts with both
            // panels closed.
            return VoiceRoomBottomFragment()
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_voice_room_bottom, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each button only forwards to a private handler; all state checks live in those handlers
        // and in updateButtonStyle.
        requireView().findViewById<ImageView>(R.id.iv_button_room_audio_control)?.setOnClickListener {
            closeOrOpenRoomAudio()
        }
        requireView().findViewById<ImageView>(R.id.gift_package_panel)?.setOnClickListener{

            // The activity check guards the activity!! dereferences, which would throw if the
            // fragment were detached when the click arrives.
            if (null != activity) {
                GiftPanelFragment.show(activity!!, activity!!.supportFragmentManager ,-1)
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.setOnClickListener{
            setRecordingSignalVolume()
        }
        requireView().findViewById<ImageView>(R.id.tv_button_send_text)?.setOnClickListener{
            showSendTextDialog()
        }
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.setOnClickListener{
            openOrCloseMicExpression()
        }
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.setOnClickListener{
            openOrCloseMoreFunc()
        }
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.setOnClickListener {
            closeExtensionArea()
        }
        // setOnClickListener makes a view clickable, so these three are switched back off here;
        // updateButtonStyle on the next line re-enables only those the current seat and rights
        // allow.
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.isClickable = false
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.isClickable = false
        // Recording counts as on only when the mic is open and the signal volume is above zero.
        // For example, an open mic whose volume was set to 0 by the mic button still gets the
        // closed icon.
        updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0, AgoraChannelCore.isMuteAllAudio)
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.setOnClickListener{
            // Saving and leaving edit mode come before the event, and this fragment's own
            // onCloseMicDecorationEditMode handler then hides this save button again.
            VoiceRoomCore.saveMicDecoration()
            VoiceRoomCore.setIsInMicDecorationEditMode(false)
            EventBus.getDefault().post(CloseMicDecotationEditModeEvent())
        }
    }

    override fun onPause() {
        super.onPause()
        // Closing on pause keeps a panel from staying open when the fragment resumes; it also
        // posts a show-state of false even if nothing was open.
        closeExtensionArea()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationList(event: OpenMicDecorationListEvent) {
        if(isMoreFuncAreaShow || isMicExpressionAreaShow) {
            closeExtensionArea()
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.close_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.visibility = View.VISIBLE
            // The flag is set before updateButtonStyle so the styling picks the dark icon set and
            // light background used while a panel is open.
            isMoreFuncAreaShow = true
            updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.showMicDecorationList(event.index)
            VoiceRoomCore.queryRoomMicDecorationList()
            EventBus.getDefault().post(BottomExtensionAreaShowStateChangeEvent(true))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(event: CloseMicDecotationEditModeEvent) {
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(event: OpenMicDecorationEditModeEvent) {
        // Any open panel is closed before the save button appears, so edit mode never runs with
        // the extension area showing.
        closeExtensionArea()
        requireView().findViewById<TextView>(R.id.tv_button_save_mic_decoration)?.visibility = View.VISIBLE
    }

    /**
     * Safe to call with nothing open. In that case it still restyles, hides the close overlay and
     * posts BottomExtensionAreaShowStateChangeEvent(false). Both branches hide the same shared
     * container, and each branch clears only its own flag.
     */
    private fun closeExtensionArea() {
        if(isMoreFuncAreaShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.visibility = View.GONE
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.visibility = View.GONE
            isMoreFuncAreaShow = false
        }
        if(isMicExpressionAreaShow) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.visibility = View.GONE
            requireView().findViewById<VoiceRoomMicExpressionComponent>(R.id.voice_room_mic_expression_component)?.visibility = View.GONE
            isMicExpressionAreaShow = false
        }
        updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
        requireView().findViewById<View>(R.id.close_bottom_extension_area)?.visibility = View.GONE
        EventBus.getDefault().post(BottomExtensionAreaShowStateChangeEvent(false))
    }

    private fun openOrCloseMicExpression() {
        // The edit-mode check runs before the toggle, so while decorations are being edited this
        // button cannot close an open expression panel either. openOrCloseMoreFunc checks edit
        // mode only when opening.
        if(VoiceRoomCore.isInMicDecorationEditMode) {
            CommonToast.show("裝扮麥位時，此功能不可用")
            return
        }
        if(isMicExpressionAreaShow) {
            closeExtensionArea()
        } else {
            if(isMoreFuncAreaShow) {
                // When switching from more functions, only that component is hidden; the shared
                // container stays and is made visible again just below.
                requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.visibility = View.GONE
                isMoreFuncAreaShow = false
            }
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.close_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<VoiceRoomMicExpressionComponent>(R.id.voice_room_mic_expression_component)?.visibility = View.VISIBLE
            isMicExpressionAreaShow = true
            updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
            // The expression list is requested every time the panel opens, not cached here.
            VoiceRoomCore.queryRoomMicExpressionList()
            EventBus.getDefault().post(BottomExtensionAreaShowStateChangeEvent(true))
        }
    }

    private fun openOrCloseMoreFunc() {
        // Any open panel, including the expression panel, is closed by this button; that is why
        // updateButtonStyle keeps it clickable while a panel is open.
        if(isMoreFuncAreaShow || isMicExpressionAreaShow) {
            closeExtensionArea()
        } else {
            if(VoiceRoomCore.isInMicDecorationEditMode) {
                CommonToast.show("裝扮麥位時，此功能不可用")
                return
            }
            requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.close_bottom_extension_area)?.visibility = View.VISIBLE
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.visibility = View.VISIBLE
            isMoreFuncAreaShow = true
            updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
            // showMoreFunc receives true only when the logged-in user is the room owner.
            requireView().findViewById<VoiceRoomMoreFuncComponent>(R.id.voice_room_more_func_component)?.showMoreFunc(UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId())
            EventBus.getDefault().post(BottomExtensionAreaShowStateChangeEvent(true))
        }
    }
    /**
     * Recomputes every button's clickability and icon from the arguments, both panel flags and
     * seat rights. The isMuteAllVideo argument decides only the room audio icon. The
     * more-functions rule reads VoiceRoomCore.isMyInSeat rather than the isInSeat argument.
     * Example: a seated non-owner in seat 3 whose seat info has mute false and music 1, with no
     * panel open, gets a clickable mic button and a disabled more-functions icon, because
     * hasMusicRight is false.
     */
    private fun updateButtonStyle(isInSeat : Boolean, isMicRecording : Boolean, isMuteAllVideo : Boolean) {
        val isRoomOwner = UserInfoManager.getInstance().loginUserId == VoiceRoomCore.getRoomOwId()
        // The bar background switches color whenever either panel is open.
        requireView().findViewById<RelativeLayout>(R.id.ll_voice_bottom_func_area_new)?.setBackgroundColor(Color.parseColor(if(isMoreFuncAreaShow || isMicExpressionAreaShow) "#F5F5F5" else "#1A000000"))
        // The mic button works only in a seat that has mic rights; otherwise it gets the disabled
        // icon below whatever the recording state is.
        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.isClickable = isInSeat && hasMicRight(VoiceRoomCore.mySeatIndex)

        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.isClickable = isInSeat

        // More functions stays clickable for the owner, while a panel is open so it can close it,
        // or for a seated user with both mic and music rights.
        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.isClickable = isRoomOwner || isMoreFuncAreaShow || isMicExpressionAreaShow || (VoiceRoomCore.isMyInSeat && hasMicRight(VoiceRoomCore.mySeatIndex) && hasMusicRight(VoiceRoomCore.mySeatIndex))

        requireView().findViewById<ImageView>(R.id.iv_button_my_mic_control)?.setImageResource(if(!isInSeat || !hasMicRight(VoiceRoomCore.mySeatIndex)) R.drawable.icon_voice_room_mic_control_disabled
        else
            (if(isMoreFuncAreaShow || isMicExpressionAreaShow) {if(isMicRecording) R.drawable.icon_voice_room_mic_status_open_dark else R.drawable.icon_voice_room_mic_status_close_dark}
            else {if(isMicRecording) R.drawable.icon_voice_room_mic_status_open else R.drawable.icon_voice_room_mic_status_close}))


        requireView().findViewById<ImageView>(R.id.iv_button_open_mic_expression)?.setImageResource(if(!isInSeat) R.drawable.icon_voice_room_button_mic_expression_disabled else (if(isMoreFuncAreaShow || isMicExpressionAreaShow) R.drawable.icon_voice_room_button_mic_expression_dark else R.drawable.icon_voice_room_button_mic_expression))

        requireView().findViewById<ImageView>(R.id.iv_button_room_audio_control)?.setImageResource(if(isMoreFuncAreaShow || isMicExpressionAreaShow) {if(isMuteAllVideo) R.drawable.icon_voice_room_audio_status_close_dark else R.drawable.icon_voice_room_audio_status_open_dark} else {if(isMuteAllVideo) R.drawable.icon_voice_room_audio_status_close else R.drawable.icon_voice_room_audio_status_open})

        requireView().findViewById<ImageView>(R.id.iv_button_more_func)?.setImageResource(if(isRoomOwner || isMoreFuncAreaShow || isMicExpressionAreaShow || (VoiceRoomCore.isMyInSeat && hasMicRight(VoiceRoomCore.mySeatIndex) && hasMusicRight(VoiceRoomCore.mySeatIndex))) (if(isMoreFuncAreaShow || isMicExpressionAreaShow) R.drawable.icon_voice_room_more_func_button_expand else R.drawable.icon_voice_room_more_func_button) else R.drawable.icon_voice_room_more_func_button_disabled)
    }

    /**
     * Seat 0 always has mic rights, even when VoiceRoomCore returns no seat info for it. Any other
     * seat needs non-null info with mute false. For example, index 0 with null info gives true,
     * while index 2 with null info gives false.
     */
    private fun hasMicRight(mySeatIndex: Int) : Boolean {
        val seat = VoiceRoomCore.getSeatRightInfo(mySeatIndex)
        return mySeatIndex == 0 || (seat != null && !seat.mute)
    }

    private fun hasMusicRight(mySeatIndex: Int) : Boolean {
        val seat = VoiceRoomCore.getSeatRightInfo(mySeatIndex)
        // Only a music value of exactly 2 grants the right; null seat info gives false.
        return seat != null && seat.music == 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog was built on this fragment's context, so it is dismissed and both references
        // are dropped with the view.
        sendTextDialog?.dismiss()
        sendTextDialog = null
        editText = null
        // Leaving the screen always ends decoration edit mode and announces it, whether or not
        // edit mode was on.
        VoiceRoomCore.setIsInMicDecorationEditMode(false)
        EventBus.getDefault().post(CloseMicDecotationEditModeEvent())
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioMuteStatusChangeEvent(event: RoomAudioMuteStatusChangeEvent) {
        // Takes the mute flag from the event, not from AgoraChannelCore, so the icon reflects the
        // value carried by the change.
        updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,event.isMute)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMicStatusChangeEvent(event: MicStatusChangeEvent) {
        // The event's isMicOpen replaces AgoraChannelCore.isMicOpen, but the volume is still read
        // live, so an open mic at volume 0 is styled as not recording.
        updateButtonStyle(VoiceRoomCore.isMyInSeat,event.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from it.
     * Joining a seat requests the record-audio permission before switching roles; on denial only a
     * toast is shown and the role is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMyInSeatStatusChangeEvent(event: MyInSeatStatusChangeEvent) {
        if (event.isInSeat) {
            AndPermission.with(context).runtime().permission(Manifest.permission.RECORD_AUDIO)
                .onDenied { data: List<String?>? -> CommonToast.show("無錄音權限，無法開麥") }
                .onGranted { data: List<String?>? ->
                    // 1 = broadcaster role
                    AgoraChannelCore.setClientRole(1)
                    // The volume is nonzero only if the event grants mic rights and the user has
                    // not muted themselves with the mic button. Because of that, a user who muted
                    // earlier stays muted after taking a seat again.
                    AgoraChannelCore.setRecordingSignalVolume(if(event.hasMicRight && !AgoraChannelCore.isUserMuteVoice) 300 else 0)
                }.start()
        } else {
            // 2 = audience role
            AgoraChannelCore.setClientRole(2)
            // Leaving a seat zeroes the volume but leaves isUserMuteVoice as it was, so the user's
            // own mute choice carries over to the next seat.
            AgoraChannelCore.setRecordingSignalVolume(0)
        }
        // Styles with event.isInSeat rather than VoiceRoomCore.isMyInSeat for the mic and
        // expression buttons.
        updateButtonStyle(event.isInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun oncloseExtensionArea(event: CloseBottomExtensionAreaEvent) {
        // Lets other components close the extension area by posting CloseBottomExtensionAreaEvent.
        closeExtensionArea()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomInfoEvent(event: Event.QueryRoomInfoResultEvent) {
        // Room info can change the owner id, which decides the more-functions rights, so the
        // buttons are restyled.
        updateButtonStyle(VoiceRoomCore.isMyInSeat,AgoraChannelCore.isMicOpen && AgoraChannelCore.getRecordingSignalVolume() > 0,AgoraChannelCore.isMuteAllAudio)
    }

    /**
     * Built once on first use by showSendTextDialog and reused; cleared in onDestroyView.
     */
    private var sendTextDialog: Dialog? = null
    /**
     * Points at the input field inside sendTextDialog; it lives exactly as long as that dialog.
     */
    private var editText: EditText? = null

    private fun showSendTextDialog() {
        // Three gates run in order: decoration edit mode, then the owner's chat lock, then a
        // personal mute countdown. Each shows a toast and stops.
        if(VoiceRoomCore.isInMicDecorationEditMode) {
            CommonToast.show("裝扮麥位時，此功能不可用")
            return
        }
        if (VoiceRoomCore.isChatLock()) {
            CommonToast.show("房主關閉了公屏，無法發言")
            return
        }
        if (VoiceRoomCore.getChatLockTime() > 0) {
            // The lock time is multiplied by 1000 as a Long before formatting, so 90 becomes
            // 90000.
            CommonToast.show("您被禁言，倒計時：${TimeUtils.getFormatTimeString(
                VoiceRoomCore.getChatLockTime()*1000L, "min分:sec秒"
            )}")
            return
        }
        // Any open panel is closed before the input dialog appears.
        closeExtensionArea()
        // Window setup and listeners run only on the first call; later calls just show the
        // existing dialog again.
        if (sendTextDialog == null) {
            sendTextDialog = Dialog(context!!, R.style.Dialog_Simple_Number_Input)
            sendTextDialog!!.setCancelable(true)
            sendTextDialog!!.setCanceledOnTouchOutside(true)
            val window = sendTextDialog!!.window
            window!!.setContentView(R.layout.layout_voice_room_text_input)
            if (context != null && context!!.resources != null && context!!.resources.configuration != null) {
                // In landscape the dialog window goes fullscreen.
                if (Configuration.ORIENTATION_LANDSCAPE == context!!.resources.configuration.orientation) {
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                    )
                }
            }

            // let the dialog window interact with the soft keyboard
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            // Keeps the keyboard shown while the dialog has focus and resizes the window above it.
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )
            editText = window.findViewById(R.id.et_voice_room_text)
            editText?.requestFocus()
            val tvTextSent = window.findViewById<TextView>(R.id.button_voice_room_text_sent)
            // A tap on the v_hide view hides the keyboard and the dialog together.
            window.findViewById<View>(R.id.v_hide).setOnClickListener { hideDialogAndIme() }

            editText?.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendTextToGroup(editText!!)
                }
                // Returning false lets the keyboard's default handling of the action still run
                // after the send.
                false
            }
            tvTextSent.setOnClickListener { sendTextToGroup(editText!!) }
            // Cancelling by back press or an outside touch also goes through hideDialogAndIme, so
            // the keyboard is hidden and the matching keyboard event is posted.
            sendTextDialog!!.setOnCancelListener(DialogInterface.OnCancelListener { hideDialogAndIme() })
        }
        // Showing is skipped when the dialog is already visible, so VoiceRoomKeyboardEvent(true)
        // is not posted twice in a row.
        if (!sendTextDialog!!.isShowing) {
            sendTextDialog?.show()
            val imm = (context!!.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
            editText?.requestFocus()
            EventBus.getDefault().post(VoiceRoomKeyboardEvent(true))
        }
    }

    /**
     * Pairs with the VoiceRoomKeyboardEvent(true) posted when the dialog is shown; each hide posts
     * false.
     */
    private fun hideDialogAndIme() {
        InputUtil.softInputHideWithEText(activity, editText)
        sendTextDialog?.dismiss()
        EventBus.getDefault().post(VoiceRoomKeyboardEvent(false))
    }

    /**
     * Validation runs in order: empty text, then a length above 20 as measured by
     * StringUtil.stringLength, then the sensitive-word check, whose pair gives pass or fail and
     * the toast text. Example: "hi" from a user with no gold-name or medal info becomes JSON with
     * content "hi", nickNameColor "#BAB8C8" and an empty medalIconList.
     */
    private fun sendTextToGroup(editText : EditText) {
        val content = editText.editableText.toString()
        if (FP.empty(content)) {
            CommonToast.show("發送內容為空")
            return
        }
        if (StringUtil.stringLength(content) > 20) {
            CommonToast.show("最多輸入20個字")
            return
        }
        val validatnion =  SimpleKWSeekerProcessor.newInstance().canSendText(content)
        if (!validatnion.first) {
            CommonToast.show(validatnion.second)
            return
        }
        val messageInfo = ChannelNormalChatInfo()
        messageInfo.content = content
        val userInfoManager = UserInfoManager.getInstance()
        messageInfo.nickNameColor = if(userInfoManager.userChatGoldNameInfo != null) "#FFAF30" else "#BAB8C8"
        val iconList = ArrayList<String>()
        // The medal list holds zero or one entry, the link of the current chat medal.
        if(userInfoManager.userChatMedalInfo != null) iconList.add(userInfoManager.userChatMedalInfo!!.link)
        messageInfo.medalIconList = iconList
        // The whole ChannelNormalChatInfo is serialized to JSON and carried as the text of the
        // RongIM TextMessage.
        val messageContent = TextMessage.obtain(JSON.toJSONString(messageInfo))
        val user = userInfoManager.user
        // The user check comes after the payload is built but before anything is sent, so a
        // missing login stops the send without clearing the input.
        if (user == null) {
            CommonToast.show("登錄狀態異常，無法發言，請重新登錄")
            return
        }
        messageContent.userInfo = UserInfo(user.uid.toString(), user.nick, Uri.parse(user.avatar))
        // Sent as a chatroom message to the current room id.
        val message =
            Message.obtain(VoiceRoomCore.currentRoomId, Conversation.ConversationType.CHATROOM, messageContent)
        RongIM.getInstance().sendMessage(message,null,null,object : IRongCallback.ISendMessageCallback{
            override fun onSuccess(msg: Message?) {
                // On success the sender's own message is posted as
                // ReceiveVoiceRoomChannelMsgEvent, so it appears through the same path as incoming
                // messages; a null msg posts nothing.
                if(msg != null) {
                    val content = message.getContent() as TextMessage
                    // The content is read from the outer message captured here, and the time from
                    // the msg passed to the callback.
                    val channelMessage = ChannelMessage(content.userInfo.userId.toLong(),content.userInfo.name,content.content,content.userInfo.portraitUri.toString(),1,msg.sentTime)
                    EventBus.getDefault().post((ReceiveVoiceRoomChannelMsgEvent(channelMessage)))
                }
            }

            override fun onError(msg: Message?, errorCode: RongIMClient.ErrorCode?) {
                // Errors are only logged; the user gets no toast.
                Log.e(TAG, "sendMsgError: msg=$msg, errorCode=${errorCode?.value}, errorMsg=${errorCode?.message}")
            }

            override fun onAttached(msg: Message?) {
            }

        })
        // The input is cleared and the dialog hidden right after sendMessage is called, without
        // waiting for either callback.
        editText.setText("")
        hideDialogAndIme()
    }

    /**
     * Toggles the user's own mic between volume 0 and 300 and records the choice in
     * isUserMuteVoice, which onMyInSeatStatusChangeEvent reads when the user next takes a seat. It
     * does nothing when the channel is not valid or the mic is closed.
     */
    private fun setRecordingSignalVolume() {
        if(AgoraChannelCore.isAgoraChannelValidate() && AgoraChannelCore.isMicOpen) {
            if(AgoraChannelCore.getRecordingSignalVolume() == 0) {
                AgoraChannelCore.setRecordingSignalVolume(300)
                AgoraChannelCore.isUserMuteVoice = false
            } else {
                AgoraChannelCore.setRecordingSignalVolume(0)
                AgoraChannelCore.isUserMuteVoice = true
            }
        }
    }


    /**
     * Flips the mute state of all remote audio streams using AgoraChannelCore's current
     * isMuteAllAudio; this method changes no icon itself. Outside a valid channel it only shows a
     * toast.
     */
    private fun closeOrOpenRoomAudio() {
        if(AgoraChannelCore.isAgoraChannelValidate()) {
            if(AgoraChannelCore.isMuteAllAudio) {
                AgoraChannelCore.muteAllRemoteAudioStreams(false)
            } else {
                AgoraChannelCore.muteAllRemoteAudioStreams(true)
            }
        } else {
            CommonToast.show("不在頻道內，設置房間聲音失敗")
        }
    }
}
