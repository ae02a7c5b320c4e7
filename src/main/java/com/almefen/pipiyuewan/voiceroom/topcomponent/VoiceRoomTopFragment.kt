/*
 * Draws a voice room's top bar: the owner's seat (avatar, nickname, speaking wave, mic decoration,
 * background and mic-expression animation), the online user count, the room topic and a strip of
 * user-entry messages. onViewCreated reads one stored preference, builds the entry strip and wires
 * the click listeners; after that the view is driven by EventBus events handled in the @Subscribe
 * methods. isOwInSeat and owUid are set by the seat-query result and the owner-entry event and
 * cleared by roomOwLeave, and the avatar click and the volume handler read them. The room owner
 * edits the topic in place and saves it through RoomService, while other users copy it to the
 * clipboard instead.
 */
package com.almefen.pipiyuewan.voiceroom.topcomponent

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.app.UserInfoManager
import com.almefen.pipiyuewan.core.agora.event.AudioVolumeIndicationEvent
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.almefen.pipiyuewan.core.room.event.UserEnterWithAdmissionNameplateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMicExpressionBroEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOnlineCountEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwEntryEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomOwLeaveEvent
import com.almefen.pipiyuewan.event.Event
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonPref
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.SvgaPlayerUtil
import com.almefen.pipiyuewan.voiceroom.chatcomponent.SimpleChatAdapter
import com.almefen.pipiyuewan.voiceroom.event.CloseMicDecotationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationEditModeEvent
import com.almefen.pipiyuewan.voiceroom.event.OpenMicDecorationListEvent
import com.almefen.pipiyuewan.voiceroom.event.SetEditMicDecorationInfoEvent
import com.almefen.pipiyuewan.voiceroom.userinfocard.BasicUserInfoCard
import com.almefen.pipiyuewan.voiceroom.widget.UserEnterAdmissionNameplateView
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.SimpleChatView
import com.almefen.pipiyuewan.widgt.CircleImageView
import com.almefen.pipiyuewan.widgt.CustomEditText
import com.almefen.pipiyuewan.widgt.WaveView

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.almefen.pipiyuewan.util.requireView

/**
 * 房间UI：顶部栏
 *
 */
@SuppressLint("SetTextI18n")
class VoiceRoomTopFragment : UmengBaseFragment() {
    /**
     * Entry-message strip, set in onViewCreated and fed by receiveChannelMessage.
     */
    private var mUserEntryView: SimpleChatView<SimpleChatAdapter>? = null
    /**
     * Becomes true on an owner-in-seat query result or an owner-entry event and false in
     * roomOwLeave. While it is false, avatar taps do nothing and volume events are ignored.
     */
    private var isOwInSeat = false
    /**
     * Uid of the last owner seen in the seat, used as the key into the volume event's speakers.
     * roomOwLeave does not reset it, so isOwInSeat is what stops a stale value from being used.
     */
    private var owUid: Long = 0
    /**
     * Plays owner mic-expression animations in the ow_mic_expression_view. It is created in
     * onViewCreated and stopped in onDestroyView.
     */
    private var owMicExpressionPlayer: SvgaPlayerUtil? = null
    /**
     * When false, the owner's mic background stays hidden even if the owner has a decoration.
     */
    private var micBackgroundShowStatus = true
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The preference is read only here, so a change to it takes effect the next time the view
        // is created.
        micBackgroundShowStatus = CommonPref.instance(context).getBoolean(
            "MIC_BACKGROUND_SHOW_STATUS", true)

        // activity!! requires the fragment to be attached to an activity at this point, or it
        // throws.
        val simpleChatAdapter = SimpleChatAdapter(activity!!, null, false)
        mUserEntryView = requireView().findViewById(R.id.voice_room_user_entry)
        // The adapter is set, the buffer time is configured and setUp is called as one chain. The
        // ?. calls stop the chain early if any step returns null.
        mUserEntryView?.let { it1 ->
            it1.setAdapter(simpleChatAdapter)?.setBufferTime(50)?.setUp()
        }

        // A tap opens the info card of the owner id held by VoiceRoomCore, and only while the
        // owner is in the seat.
        requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setOnClickListener {
            if (activity == null || !isOwInSeat) {
                return@setOnClickListener
            } else {
                BasicUserInfoCard.show(activity!!, activity!!.supportFragmentManager, VoiceRoomCore.getRoomOwId())
            }
        }
        // The 200 ms delay gives layout time to place and size the avatar; before that, its
        // location, width and height can still be 0. The stored point is the avatar's centre in
        // window coordinates. For example, a top-left corner of (40, 100) and a 60×60 size give
        // (70, 130).
        requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.postDelayed({
            val location = IntArray(2)
            requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo).getLocationInWindow(location)
            location[0] = location[0] + requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo).width / 2
            location[1] = location[1] + requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo).height / 2
            VoiceRoomCore.setHostLogoPosition(location)
        }, 200)
        owMicExpressionPlayer = SvgaPlayerUtil(requireView().findViewById(R.id.ow_mic_expression_view), context, 0)
        requireView().findViewById<LinearLayout>(R.id.ll_room_user_count)?.setOnClickListener {
            ActivityUtil.gotoRoomOnlineUserListPage(activity, false, -1)
        }
        // The edit icon posts the list event with 0, which is the index this fragment's other
        // handlers treat as the owner's seat.
        requireView().findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.setOnClickListener {
            EventBus.getDefault().post(OpenMicDecorationListEvent(0))
        }

        // The room owner swaps the topic display for the edit area, prefilled by initEditMode. Any
        // other user gets the cached intro copied to the clipboard. onQueryRoomInfoResult sets the
        // matching edit or copy icon.
        requireView().findViewById<LinearLayout>(R.id.ll_room_topic_area)?.setOnClickListener {
            if (VoiceRoomCore.getRoomOwId() == UserInfoManager.getInstance().loginUserId) {
                requireView().findViewById<LinearLayout>(R.id.ll_room_topic_area)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_room_topic_edit_area)?.visibility = View.VISIBLE
                initEditMode()
            } else {
                val voiceRoomInfo = VoiceRoomCore.getCacheRoomInfo()
                val copyContent = voiceRoomInfo?.intro
                val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText("Label", copyContent)
                clipboard.setPrimaryClip(clipData)
                CommonToast.show("複製成功")
            }

        }

        requireView().findViewById<TextView>(R.id.tv_button_save_room_topic)?.setOnClickListener {
            saveRoomTopic()
        }

        // After every change, the counter is rebuilt as FP.size of the current text followed by
        // "/12".
        val etRoomTopic = requireView().findViewById<CustomEditText>(R.id.et_room_topic)
        etRoomTopic?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                val topic = editable?.toString()
                requireView().findViewById<TextView>(R.id.tv_room_topic_length)?.text = "${FP.size(topic)}/12"
            }

        })
    }

    /**
     * The owner's uid is converted to Int to look it up in event.speakers. The wave runs only
     * while that speaker is present with a volume above 0; a missing entry or a volume of 0 stops
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioVolumeIndicationEvent(event: AudioVolumeIndicationEvent) {
        if (isOwInSeat) {
            val speaker = event.speakers.get(owUid.toInt(), null)
            requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setWaveStart(speaker != null && speaker.volume > 0)
        }
    }

    /**
     * Empty text only shows a toast and sends no request. Otherwise it sends the cached room title
     * unchanged, the new topic and the flag 1 to RoomService.createRoom.
     */
    private fun saveRoomTopic() {
        val etRoomTopic = requireView().findViewById<CustomEditText>(R.id.et_room_topic)
        val newRoomTopic = etRoomTopic?.editableText.toString()
        if (FP.empty(newRoomTopic)) {
            CommonToast.show("房間公告不能為空")
        } else {
            val voiceRoomInfo = VoiceRoomCore.getCacheRoomInfo()
            RoomService.createRoom(voiceRoomInfo?.title, newRoomTopic, 1, object: RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Log.e("EditVoiceRoomInfo", "editRoomInfo onFailure", e)
                    CommonToast.show("服務器異常，修改房間公告失敗")
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Log.i("EditVoiceRoomInfo", "editRoomInfo onSuccess result=${responseBody?.toJSONString()}")
                    // getIntValue is read only when the body is present. A null body leaves code
                    // null, which takes the failure branch and shows a null desc.
                    val code = responseBody?.getIntValue("code")
                    // Success requires code 200. Any other code shows the server's desc text and
                    // leaves the edit area open.
                    if (code == null || code != 200) {
                        CommonToast.show(responseBody?.getString("desc"))
                    } else {
                        CommonToast.show("修改房間公告成功")
                        // This callback touches the view only if the fragment still has a view
                        // when the reply arrives.
                        view?.findViewById<LinearLayout>(R.id.ll_room_topic_area)?.visibility = View.VISIBLE
                        // Returning to display mode only toggles visibility; this method does not
                        // write the new topic into tv_voice_room_topic.
                        view?.findViewById<LinearLayout>(R.id.ll_room_topic_edit_area)?.visibility = View.GONE
                    }
                }
            })
        }
    }

    /**
     * Prefills the editor and its counter from the cached room intro, so editing starts from the
     * current topic.
     */
    private fun initEditMode() {
        val voiceRoomInfo = VoiceRoomCore.getCacheRoomInfo()
        val intro = voiceRoomInfo?.intro
        val etRoomTopic = requireView().findViewById<CustomEditText>(R.id.et_room_topic)
        etRoomTopic?.setText(intro, TextView.BufferType.EDITABLE)
        requireView().findViewById<TextView>(R.id.tv_room_topic_length)?.text = "${FP.size(intro)}/12"
    }

    /**
     * Stops any mic-expression animation that is still running once the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        owMicExpressionPlayer?.stopSvga()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetEditMicDecorationInfo(event: SetEditMicDecorationInfoEvent) {
        val decorationInfo = event.decorationInfo
        // Only seat index 0 belongs to this fragment; a null decoration clears the owner's
        // decoration image.
        if (event.seatIndex == 0) {
            if (decorationInfo != null) {
                ImageUtil.loadImage(context, decorationInfo.link, -1, requireView().findViewById<ImageView>(R.id.iv_ow_mic_decoration))
            } else {
                requireView().findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomInfoResult(event: Event.QueryRoomInfoResultEvent) {
        // Results with any code other than 200, or with no room info, are ignored. A valid result
        // also asks VoiceRoomCore for a fresh online count.
        if (event.code == 200) {
            val roomInfo = event.mRoomInfo
            roomInfo?.let {
                VoiceRoomCore.queryRoomOnlineUserNum(null)
                requireView().findViewById<TextView>(R.id.tv_voice_room_topic)?.setText(it.intro)
                requireView().findViewById<TextView>(R.id.tv_voice_room_user_count)?.setText(it.count.toString())
                if (!FP.empty(it.microDecorates)) {
                    // Uses the first decoration whose index is 0 and stops there. If the list is
                    // not empty but has no index-0 item, the current image is left as it is.
                    loop@ for (item in it.microDecorates) {
                        if (item.index == 0) {
                            if (item.ad != null) {
                                ImageUtil.loadImage(context, item.ad.link, -1, requireView().findViewById<ImageView>(R.id.iv_ow_mic_decoration))
                            } else {
                                requireView().findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
                            }
                            break@loop
                        }
                    }
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_ow_mic_decoration)?.setImageDrawable(null)
                }
                // The room's owner sees the edit icon and everyone else sees the copy icon,
                // matching what the topic area's click does for each.
                requireView().findViewById<ImageView>(R.id.iv_room_topic_mode)?.setImageResource(
                    if (it.owUid == UserInfoManager.getInstance().loginUserId) R.drawable.icon_edit_room_topic else R.drawable.icon_copy_room_topic
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryRoomSeatInfoResult(event: Event.QueryRoomSeatInfoResultEvent) {
        // A result with no seat_ow counts as the owner having left and goes through roomOwLeave.
        // Results with any code other than 200 change nothing.
        if (event.code == 200) {
            val voiceRoomSeatInfo = event.mVoiceRoomSeatInfo
            val picOw = voiceRoomSeatInfo?.seat_ow
            if (picOw != null) {
                isOwInSeat = true
                owUid = picOw.uid.toLong()
                requireView().findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = picOw.nick
                ImageUtil.loadImage(context, picOw.avatar, R.mipmap.host_normal_logo, requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo))
                // When the logged-in user is the seated owner, VoiceRoomCore is told this user
                // sits in seat 0.
                if (picOw.uid == UserInfoManager.getInstance().loginUserId) {
                    VoiceRoomCore.setMyIsInSeat(true, 0, true)
                }
                // aperture 0 selects one border and wave colour pair; any other value selects the
                // other pair.
                if (picOw.aperture == 0) {
                    requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
                    requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
                } else {
                    requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#ffc016"))
                    requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#ffc016"))
                }
                // The background shows only when the owner has a decoration and the stored
                // preference allows it. Otherwise it is hidden, and this branch keeps whatever
                // image it held before.
                if (!FP.empty(picOw.decoration) && micBackgroundShowStatus) {
                    requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.VISIBLE
                    ImageUtil.loadImage(context, picOw.decoration, -1, requireView().findViewById<ImageView>(R.id.iv_ow_mic_background))
                } else {
                    requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
                }
            } else {
                roomOwLeave()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwEntry(owEntryEvent: VoiceRoomOwEntryEvent) {
        isOwInSeat = true
        owUid = owEntryEvent.uid.toLong()
        requireView().findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = owEntryEvent.nick
        ImageUtil.loadImage(context, owEntryEvent.avatar, R.mipmap.default_avatar, requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo))
        if (owEntryEvent.uid == UserInfoManager.getInstance().loginUserId) {
            VoiceRoomCore.setMyIsInSeat(true, 0, true)
        }
        if (owEntryEvent.aperture == 0) {
            requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
            requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
        } else {
            requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#ffc016"))
            requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#ffc016"))
        }

        if (!FP.empty(owEntryEvent.decoration) && micBackgroundShowStatus) {
            requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.VISIBLE
            ImageUtil.loadImage(context, owEntryEvent.decoration, -1, requireView().findViewById<ImageView>(R.id.iv_ow_mic_background))
        } else {
            requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.setImageDrawable(null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOwLeave(owLeaveEvent: VoiceRoomOwLeaveEvent) {
        roomOwLeave()
    }

    /**
     * Shared by the owner-leave event and a seat result without an owner. The check uses
     * VoiceRoomCore.getRoomOwId rather than owUid, so the logged-in user is marked out of the seat
     * (index -1) only when they own the room.
     */
    private fun roomOwLeave() {
        isOwInSeat = false
        requireView().findViewById<TextView>(R.id.tv_voice_room_ow_nick)?.text = "房主已離開"
        requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setImageResource(R.drawable.default_img)
        requireView().findViewById<CircleImageView>(R.id.iv_voice_room_ow_logo)?.setBorderColor(Color.parseColor("#FF2B67"))
        if (VoiceRoomCore.getRoomOwId() == UserInfoManager.getInstance().loginUserId) {
            VoiceRoomCore.setMyIsInSeat(false, -1, false)
        }
        requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setCenterColor(Color.parseColor("#e60012"))
        requireView().findViewById<WaveView>(R.id.room_ow_speaker_status)?.setWaveStart(false)
        requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.iv_ow_mic_background)?.setImageDrawable(null)
    }

    /**
     * With ThreadMode.ASYNC this runs on a background thread, not the main thread, and hands the
     * message straight to the entry strip.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun receiveChannelMessage(event: ReceiveVoiceRoomChannelMsgEvent) {
        // type 99: a user entered the room
        if (event.message.type == 99) {
            mUserEntryView?.sendSingleMsg(event.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onlineCountEvent(online_event: VoiceRoomOnlineCountEvent) {
        requireView().findViewById<TextView>(R.id.tv_voice_room_user_count)?.text = online_event.onlineCount.toString()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomMicExpressionBroEvent(event: VoiceRoomMicExpressionBroEvent) {

        // Only expressions for index 0, the owner's seat, are played here.
        if (event.index == 0) {
            showMicExpression(event.micExpressionInfo)
        }
    }

    private fun showMicExpression(micExpressionInfo: VoiceRoomMicExpressionInfo) {
        // Queues the expression's SVGA link on the owner's player.
        owMicExpressionPlayer?.addSvgaAnimationByUrl(micExpressionInfo.link, null, 1)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenMicDecorationEditMode(openMicDecorationEditModeEvent: OpenMicDecorationEditModeEvent) {
        requireView().findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.visibility = View.VISIBLE

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMicDecorationEditMode(closeMicDecotationEditModeEvent: CloseMicDecotationEditModeEvent) {
        requireView().findViewById<ImageView>(R.id.iv_room_ow_in_edit)?.visibility = View.GONE

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserEnterWithAdmissionNameplateEvent(userEnterWithAdmissionNameplate: UserEnterWithAdmissionNameplateEvent) {
        // Passes the event to the nameplate view, which does the display work.
        requireView().findViewById<UserEnterAdmissionNameplateView>(R.id.user_enter_admission_view)?.onUserEnterWithAdmissionNameplateEvent(userEnterWithAdmissionNameplate)
    }

    companion object {

        /**
         * Creates a fragment with no arguments.
         */
        @JvmStatic fun instance(): VoiceRoomTopFragment {
            return VoiceRoomTopFragment()
        }
    }
}
