/*
 * Lists the current room's PK history, 30 records per page, with pull-to-refresh and load-more.
 * refreshPkHistory resets loadPage to 1 and replaces the adapter's data; onLoadNextPage advances
 * loadPage and appends. Both share loadPage, and both append a null entry after a non-empty page
 * before handing it to PkHistoryListAdapter. Requests run through RoomService callbacks, which
 * also stop the swipe spinner.
 */
package com.almefen.pipiyuewan.voiceroom

import android.os.Bundle
import android.widget.ImageView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.FP

import java.io.IOException

class VoiceRoomPkHistoryActivity : UmengBaseActivity(), AbstractListAdapter.OnLoadMoreListener {
    private var pkHistoryListAdapter: PkHistoryListAdapter? = null
    /**
     * 1-based number of the last page requested; refresh resets it and load-more moves it forward.
     */
    private var loadPage: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_pk_history)
        initView()
    }

    /**
     * Called by the adapter when more rows are wanted. It increments loadPage before the request
     * so the page after the last loaded one is fetched.
     */
    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        val requestedPage = ++loadPage
        RoomService.queryRoomPkHistory(
            VoiceRoomCore.getCurrentRoomId(),
            requestedPage,
            30,
            object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e("onLoadNextPage onFailure", e)
                    if (loadPage == requestedPage) --loadPage
                    setRefreshing(false)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    val code = responseBody?.getIntValue("code")
                    if (code == 200) {
                        val jsonInfoArray =
                            responseBody!!.getJSONObject("data").getJSONArray("roomPks")
                        val infos = mutableListOf<VoiceRoomPkInfo?>()
                        val size = jsonInfoArray.size
                        for (i in 0 until size) {
                            infos.add(jsonInfoArray.getObject(i, VoiceRoomPkInfo::class.java))
                        }
                        // An empty page means no more records. loadPage is stepped back so the
                        // next attempt asks for the same page again; for example, page 4 coming
                        // back empty leaves loadPage at 3.
                        if (FP.empty(infos)) {
                            pkHistoryListAdapter?.showNoMore()
                            if (loadPage == requestedPage) --loadPage
                        } else {
                            // The null is added only after real records, so an empty page never
                            // adds one.
                            infos.add(null)
                            pkHistoryListAdapter?.addData(infos)
                            pkHistoryListAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        pkHistoryListAdapter?.showNoMore()
                        if (loadPage == requestedPage) --loadPage
                    }
                    setRefreshing(false)
                }
            })
    }

    private fun initView() {
        findViewById<ImageView?>(R.id.iv_button_back)?.setOnClickListener {
            finish()
        }
        // Lookups here use the non-null form, so the layout must contain swipe_layout.
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isNestedScrollingEnabled = true
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setOnRefreshListener {
            setRefreshing(true)
            refreshPkHistory()
        }
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setProgressViewOffset(
            true,
            -90,
            100
        )
        findViewById<SwipeRefreshLayout>(R.id.swipe_layout).setColorSchemeResources(R.color.select_color)
        pkHistoryListAdapter = PkHistoryListAdapter(this, emptyList())
        pkHistoryListAdapter?.setLoadMoreListener(this)
        findViewById<RecyclerView?>(R.id.pk_history_list)?.adapter = pkHistoryListAdapter
        findViewById<RecyclerView?>(R.id.pk_history_list)?.layoutManager =
            LinearLayoutManager(this)
        // The first load is started directly and does not show the spinner.
        refreshPkHistory()
    }

    private fun refreshPkHistory() {
        // Reset before the request, so any later load-more continues from page 2.
        loadPage = 1
        RoomService.queryRoomPkHistory(
            VoiceRoomCore.getCurrentRoomId(),
            loadPage,
            30,
            object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e("refreshPkHistory onFailure", e)
                    setRefreshing(false)
                }

                override fun onSuccess(responseBody: JSONObject?) {
                    Logger.json(responseBody?.toJSONString())
                    val code = responseBody?.getIntValue("code")
                    if (code == 200) {
                        val jsonInfoArray =
                            responseBody!!.getJSONObject("data").getJSONArray("roomPks")
                        val infos = mutableListOf<VoiceRoomPkInfo?>()
                        val size = jsonInfoArray.size
                        for (i in 0 until size) {
                            infos.add(jsonInfoArray.getObject(i, VoiceRoomPkInfo::class.java))
                        }
                        // An empty first page produces an empty list with no trailing null.
                        if (!FP.empty(infos)) {
                            infos.add(null)
                        }
                        pkHistoryListAdapter?.setData(infos)
                        pkHistoryListAdapter?.notifyDataSetChanged()
                        // Called after every successful refresh, including an empty one, once the
                        // data has been set.
                        pkHistoryListAdapter?.showLoading()
                    }
                    setRefreshing(false)
                }
            })
    }

    private fun setRefreshing(refresh: Boolean) {
        // The view is looked up again on each call and only touched when it is found.
        if (findViewById<SwipeRefreshLayout?>(R.id.swipe_layout) != null) {
            findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = refresh
        }
    }
}
