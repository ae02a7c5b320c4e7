/*
 * Shows the current room's manager list in a RecyclerView, with pull-to-refresh and an add-manager
 * button. Loading never returns data directly: onCreate and each refresh call
 * VoiceRoomCore.queryRoomManagerList. The result then arrives as a VoiceRoomManagerListUpdateEvent
 * handled on the main thread. That handler stops the refresh spinner, replaces the adapter data
 * and switches between the list and the empty-state views.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.event.VoiceRoomManagerListUpdateEvent
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.voiceroom.widget.AddManagerModeSelectDialog

import kotlin.collections.emptyList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RoomManagerListActivity : UmengBaseActivity() {
    /**
     * Null until initView runs. It starts with an empty list so the RecyclerView has an adapter
     * before the first event arrives.
     */
    private var roomManagerAdapter: RoomManagerListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_manager_list)

        // Views and the adapter are set up before the query, so the later event has somewhere to
        // put its data.
        initView()
        queryRoomManagerList()
    }

    private fun initView() {
        findViewById<ImageView?>(R.id.iv_button_back)?.setOnClickListener { finish() }

        findViewById<TextView?>(R.id.tv_add_manager_button)?.setOnClickListener {
            showAddManagerModeSelectDialog()
        }

        roomManagerAdapter = RoomManagerListAdapter(this, emptyList())
        findViewById<RecyclerView?>(R.id.room_manager_list)?.apply {
            adapter = roomManagerAdapter
            layoutManager = LinearLayoutManager(this@RoomManagerListActivity)
        }

        findViewById<SwipeRefreshLayout?>(R.id.swipe_layout)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is cleared only in onRoomManagerListEvent, so it keeps spinning
                // until an update event is delivered.
                setIsRefreshing(true)
                queryRoomManagerList()
            }
        })
        // Arguments are scale, start and end offsets in pixels, so the indicator starts hidden
        // above the top and settles 100 px down.
        findViewById<SwipeRefreshLayout?>(R.id.swipe_layout)?.setProgressViewOffset(true, -90, 100)
        findViewById<SwipeRefreshLayout?>(R.id.swipe_layout)?.setColorSchemeResources(R.color.select_color)
    }

    private fun showAddManagerModeSelectDialog() {
        AddManagerModeSelectDialog.show(this, supportFragmentManager)
    }

    private fun queryRoomManagerList() {
        // Results come back only through the event handler below, not through a return value.
        VoiceRoomCore.queryRoomManagerList()
    }

    private fun setIsRefreshing(isRefreshing: Boolean) {
        findViewById<SwipeRefreshLayout?>(R.id.swipe_layout)?.isRefreshing = isRefreshing
    }

    /**
     * Main-thread delivery is needed because the handler changes views and adapter data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoomManagerListEvent(event: VoiceRoomManagerListUpdateEvent) {
        setIsRefreshing(false)

        roomManagerAdapter?.setNewData(event.managerList)

        // An empty list hides the RecyclerView and shows the empty image and text, and a non-empty
        // list reverses all three.
        if (FP.empty(event.managerList)) {
            findViewById<RecyclerView?>(R.id.room_manager_list)?.visibility = View.GONE
            findViewById<ImageView?>(R.id.iv_room_manager_list_empty)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.tv_room_manager_list_empty)?.visibility = View.VISIBLE
        } else {
            findViewById<RecyclerView?>(R.id.room_manager_list)?.visibility = View.VISIBLE
            findViewById<ImageView?>(R.id.iv_room_manager_list_empty)?.visibility = View.GONE
            findViewById<TextView?>(R.id.tv_room_manager_list_empty)?.visibility = View.GONE
        }
    }
}
