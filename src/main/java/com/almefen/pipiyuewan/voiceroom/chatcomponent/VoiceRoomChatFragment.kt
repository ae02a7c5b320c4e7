/*
 * Shows the voice room's public chat and a gift-broadcast marquee. The chat view is filled from
 * messages cached in VoiceRoomCore, and onPause writes the adapter's list back for the next view.
 * Event-bus subscribers feed chat lines, lock notices and keyboard state into SimpleChatView. Gift
 * broadcasts queue up, and a main-thread Runnable shows one every 3 seconds; an AtomicBoolean
 * keeps only one chain of ticks scheduled, and onDestroyView cancels it.
 */
package com.almefen.pipiyuewan.voiceroom.chatcomponent

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import android.widget.ViewSwitcher
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.event.ReceiveVoiceRoomChannelMsgEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomChatLockStateChangeEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftBroadcastEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomLeaveEvent
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage
import com.almefen.pipiyuewan.voiceroom.event.VoiceRoomKeyboardEvent
import com.almefen.pipiyuewan.voiceroom.roomgiftrecord.VoiceRoomGiftListRecordActivity
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.SimpleChatView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import com.almefen.pipiyuewan.util.requireView

class VoiceRoomChatFragment : UmengBaseFragment() {

    /**
     * Assigned only in onViewCreated; onPause and the leave handler need the view created first,
     * or the lateinit read throws.
     */
    private lateinit var mChatAdapter : SimpleChatAdapter
    private var mChatView: SimpleChatView<SimpleChatAdapter> ?= null
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Broadcasts waiting for the marquee; touched only on the main thread, by the MAIN subscriber
     * and the handler's Runnable.
     */
    private val mGiftBroLinkedList = LinkedList<VoiceRoomGiftBroadcastEvent>()
    /**
     * True from when a 3-second tick is scheduled until a tick finds the queue empty;
     * compareAndSet on it prevents a second chain.
     */
    private val mIsShowNextGiftMarqueRunning = AtomicBoolean(false)

    companion object {
        @JvmStatic
        fun instance(): VoiceRoomChatFragment {
            return VoiceRoomChatFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_voice_room_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mockData = ArrayList<ChannelMessage>()
        mockData.addAll(VoiceRoomCore.getCacheRoomMessage())
        mChatAdapter = SimpleChatAdapter(activity!!, mockData, mockData.isEmpty())
        mChatView = requireView().findViewById(R.id.voice_room_chat)
        mChatView?.setAdapter(mChatAdapter)
            ?.setBufferTime(50)
            ?.setUp()
        if (!mockData.isEmpty()) {
            // Scrolling to the newest restored message is deferred 200 ms through the view's own
            // queue.
            mChatView?.postDelayed({ mChatView?.runToBottom() }, 200)
        }

        requireView().findViewById<TextSwitcher>(R.id.ts_gift_broadcast_marquee)?.apply {
            setFactory(object : ViewSwitcher.ViewFactory {
                override fun makeView(): TextView {
                    val textView = TextView(context)
                    // -1 is MATCH_PARENT, so each text fills the switcher both ways.
                    textView.layoutParams = FrameLayout.LayoutParams(-1, -1)
                    textView.gravity = Gravity.CENTER
                    textView.textSize = 14f
                    textView.typeface = Typeface.DEFAULT_BOLD
                    textView.setTextColor(resources.getColor(R.color.white))
                    return textView
                }
            })
            setInAnimation(context, R.anim.anim_gift_text_marque_in)
            setOutAnimation(context, R.anim.anim_gift_text_marque_out)
            setCurrentText("")

            setOnClickListener {
                gotoRoomGiftRecordListPage()
            }
        }

        // 上次居留房间会缓存上次的礼物特效事件
        VoiceRoomCore.getCacheLeastGiftBroEvent()?.let {
            // Replayed through the normal handler, so the cached event shows at once and starts
            // the 3-second timer like a live one.
            onVoiceRoomGiftBroadCastEvent(it)
        }
    }

    override fun onPause() {
        // The saved messages are what the next onViewCreated restores via getCacheRoomMessage.
        super.onPause()

        // fragment 页面进行缓存多屏之间的缓存
        VoiceRoomCore.saveRoomMessage(mChatAdapter.messages)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the pending tick stops it reaching into the view after it is destroyed;
        // clearing the flag lets a new view start its own chain, while queued broadcasts stay
        // queued.
        mMainHandler.removeCallbacks(showNextGiftMarque)
        mIsShowNextGiftMarqueRunning.set(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomLeaveEvent(event: VoiceRoomLeaveEvent) {
        // A non-null mChatView means onViewCreated ran, so the lateinit adapter is set.
        if (mChatView != null) mChatAdapter.resetData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatLockStateChange(event: VoiceRoomChatLockStateChangeEvent) {
        if (event.lock) {
            // Clearing the stored cache too stops a recreated view from restoring the wiped
            // messages.
            mChatView?.clearAllMessage()
            VoiceRoomCore.saveRoomMessage(emptyList())
        }
        // The notice is appended whether the screen was locked or unlocked.
        ChannelMessage().apply {
            text = if (event.lock) "系統：公屏已關閉" else "系統：公屏已打開"
            type = 102
        }.let { mChatView?.sendSingleMsg(it) }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun receiveChannelMessage(event: ReceiveVoiceRoomChannelMsgEvent) {
        // Runs on a background thread; only type 1 messages reach the chat view.
        if (event.message.type == 1) {
            mChatView?.sendSingleMsg(event.message)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomKeyBordEvent(voiceRoomKeyboardEvent: VoiceRoomKeyboardEvent) {
        mChatView?.setKeyBoardShow(voiceRoomKeyboardEvent.isShow)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftBroadCastEvent(voiceRoomGiftBroadcastEvent: VoiceRoomGiftBroadcastEvent) {
        // Shows the event at once, unanimated, only when nothing is queued and no tick is pending;
        // otherwise it queues, so each text stays up at least 3 seconds. Example: A shows and
        // starts the timer, B arrives at 1 s and is queued, B animates in at 3 s, and at 6 s the
        // empty queue clears the flag.
        if (mGiftBroLinkedList.isEmpty() && !mIsShowNextGiftMarqueRunning.get()) {
            requireView().findViewById<TextSwitcher>(R.id.ts_gift_broadcast_marquee)?.visibility = View.VISIBLE
            requireView().findViewById<TextSwitcher>(R.id.ts_gift_broadcast_marquee)?.setCurrentText(makeGiftMarqueeText(voiceRoomGiftBroadcastEvent))
        } else {
            mGiftBroLinkedList.addLast(voiceRoomGiftBroadcastEvent)
        }
        if (mIsShowNextGiftMarqueRunning.compareAndSet(false, true)) showNextGiftMarque()
    }

    private fun showNextGiftMarque() {
        // Without parentheses the name means the Runnable property below, so this schedules one
        // tick 3000 ms ahead.
        mMainHandler.postDelayed(showNextGiftMarque, 3000)
    }

    private val showNextGiftMarque = Runnable {
        val giftBroadcast      = mGiftBroLinkedList.pollFirst()
        giftBroadcast?.let {
            requireView().findViewById<TextSwitcher>(R.id.ts_gift_broadcast_marquee)?.setText(makeGiftMarqueeText(it))
            // Reschedules while entries remain; the first empty poll clears the flag and leaves
            // the last text on screen.
            showNextGiftMarque()
        } ?: mIsShowNextGiftMarqueRunning.set(false)
    }

    /**
     * Span offsets follow the fixed layout of content: with nickFrom "Tom" and nickTo "Amy", white
     * covers 0-3, gray 4-6 (送給), white 7-10, and blue runs from 11 to the end over the gift name
     * and count.
     */
    private fun makeGiftMarqueeText(giftBroadcast: VoiceRoomGiftBroadcastEvent): CharSequence {
        val content = "${giftBroadcast.nickFrom} 送給 ${giftBroadcast.nickTo} ${giftBroadcast.giftName}x${giftBroadcast.giftNum}"
        val builder = SpannableStringBuilder(content)
        var colorIndex = giftBroadcast.nickFrom.length
        // 第一个昵称
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")),
            0,
            colorIndex,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        colorIndex += 1
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#999999")),
            colorIndex,
            colorIndex + 2,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        colorIndex += 3
        val nickToEnd = colorIndex + giftBroadcast.nickTo.length
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFF")),
            colorIndex,
            nickToEnd,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#00b4ff")),
            nickToEnd + 1,
            content.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    private fun gotoRoomGiftRecordListPage() {
        startActivity(Intent(context, VoiceRoomGiftListRecordActivity::class.java))
    }
}
