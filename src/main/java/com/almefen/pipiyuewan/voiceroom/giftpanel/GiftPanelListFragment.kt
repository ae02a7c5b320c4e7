/*
 * Shows one page of the gift panel, chosen by the "gift_type" argument that newInstance stores.
 * Type 0 uses VoiceRoomCore's cached gift list when there is one and queries otherwise. Types 1
 * and 2 always run their own query. Results arrive as EventBus events on the main thread. Each
 * handler checks the page type and code 200, merges the lists, keeps only gifts with state 1 and
 * passes them to the ListPlayItemTopicView. Gift status events are forwarded to the same view by
 * gift id.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftListUpdateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStatusUpdateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomMagicGiftListUpdateEvent
import com.almefen.pipiyuewan.core.room.event.VoiceRoomPackageGiftListUpdateEvent
import com.almefen.pipiyuewan.fragment.UmengBaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GiftPanelListFragment : UmengBaseFragment() {

    private var type = 0

    companion object {
        const val TAG = "GiftPanelListFragment"
        const val LAST_AMOUNT_KEY = "LAST_AMOUNT_KEY"

        @JvmStatic
        fun newInstance(type: Int): GiftPanelListFragment {
            return GiftPanelListFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putInt("gift_type", type)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, the page falls back to type 0.
        type = arguments?.getInt("gift_type") ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_giftlist_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Runs once the view exists, because a cache hit for type 0 calls updateGiftList at once,
        // and that needs getView.
        initGiftData()
    }

    private fun initGiftData() {
        val cacheGiftList = VoiceRoomCore.getCacheGiftList()
        when (type) {
            0 -> {
                if (cacheGiftList == null) {
                    VoiceRoomCore.queryGiftList()
                } else {
                    val giftList = ArrayList<VoiceRoomGiftInfo>()
                    // The pair's second list goes in before its first, so its gifts come first on
                    // the page.
                    giftList.addAll(cacheGiftList.second)
                    giftList.addAll(cacheGiftList.first)

                    val usableList = giftList.filterUnusable()

                    updateGiftList(usableList)
                }
            }
            1 -> {
                VoiceRoomCore.queryMagicGiftList()
            }
            2 -> {
                VoiceRoomCore.queryPackageGiftList()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftListUpdate(event: VoiceRoomGiftListUpdateEvent) {
        // Every page gets every event. The type check means only the page for that kind of list
        // updates, and any code other than 200 is ignored.
        if (type == 0 && event.code == 200) {
            val giftList = ArrayList<VoiceRoomGiftInfo>()
            // With code 200, both lists must be non-null, or the !! throws.
            giftList.addAll(event.freeGiftList!!)
            giftList.addAll(event.giftList!!)
            // 过滤下架的礼物
            val usableList = giftList.filterUnusable()
            updateGiftList(usableList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomPackageGiftListUpdate(event: VoiceRoomPackageGiftListUpdateEvent) {
        if (2 == type && event.code == 200) {
            val giftList = ArrayList<VoiceRoomGiftInfo>()
            giftList.addAll(event.freeGiftList!!)
            giftList.addAll(event.giftList!!)
            val usableList = giftList.filterUnusable()
            updateGiftList(usableList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomPackageGiftListUpdate(event: VoiceRoomMagicGiftListUpdateEvent) {
        if (1 == type && event.code == 200) {
            val giftList = ArrayList<VoiceRoomGiftInfo>()
            giftList.addAll(event.giftList!!)
            val usableList = giftList.filterUnusable()
            updateGiftList(usableList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVoiceRoomGiftStatusUpdateEvent(event: VoiceRoomGiftStatusUpdateEvent) {
        //更新礼物状态
        val lpItemTopicView =
            view!!.findViewById<ListPlayItemTopicView>(R.id.lp_item_topic_view)
        lpItemTopicView?.updateSelectStatus(event.giftId)
    }

    private fun List<VoiceRoomGiftInfo>.filterUnusable(): List<VoiceRoomGiftInfo> {
        // Keeps gifts with state 1 and preserves their order. For example, states [1, 0, 1] keep
        // the first and third gifts.
        val usableList = ArrayList<VoiceRoomGiftInfo>()
        this.map {
            if (it.state == 1) {
                usableList.add(it)
            }
        }
        return usableList
    }

    private fun updateGiftList(giftList: List<VoiceRoomGiftInfo>) {
        val lpItemTopicView =
            view!!.findViewById<ListPlayItemTopicView>(R.id.lp_item_topic_view)
        // If the layout lacks this view, the update is skipped without error.
        lpItemTopicView?.run {
            setVideoTopicInfo(giftList)
        }
    }

    private fun initView() {

    }

}
