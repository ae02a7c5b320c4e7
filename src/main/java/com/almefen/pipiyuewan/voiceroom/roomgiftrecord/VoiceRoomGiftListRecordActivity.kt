/*
 * Shows a paged list of gifts sent in the current voice room, with pull-to-refresh and load-more.
 * refreshGiftRecord replaces the adapter's data with the first batch. The adapter's load-more
 * callback bumps loadPage, and loadMoreGiftRecord then appends the next batch. Both parse giftList
 * one element at a time and append a trailing null entry. loadPage is the shared paging state: it
 * is reset on refresh and rolled back whenever load-more fails or yields nothing.
 */
package com.almefen.pipiyuewan.voiceroom.roomgiftrecord

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftRecordInfo
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.FP

import java.io.IOException

import kotlinx.android.synthetic.main.activity_voice_room_gift_record.*

class VoiceRoomGiftListRecordActivity : UmengBaseActivity(), AbstractListAdapter.OnLoadMoreListener {

    private lateinit var giftRecordAdapter: RoomGiftRecordAdapter
    // Page counter for load-more; onLoadNextPage is the only place that advances it.
    private var loadPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voice_room_gift_record)
        // setContentView must come first because the synthetic view properties need the layout.
        // initView must run before refreshGiftRecord because the refresh callbacks use the
        // lateinit giftRecordAdapter.
        initView()
        refreshGiftRecord()
    }

    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        Log.i(TAG, "onLoadNextPage startPos=" + startPos)
        // Incremented before the request, and undone by the callbacks on failure. For example,
        // after a refresh loadPage is 0 and this makes it 1. If the request then fails, it goes
        // back to 0, so the next attempt asks for 1 again.
        loadPage++
        loadMoreGiftRecord()
    }

    private fun initView() {
        iv_button_close?.setOnClickListener {
            finish()
        }
        tv_gift_record_page_title?.text = VoiceRoomCore.getCacheRoomInfo()?.title
        swipe_layout.isNestedScrollingEnabled = true
        swipe_layout.setOnRefreshListener {
            // Keeps the spinner visible while the request runs; both refresh callbacks turn it
            // off.
            setRefreshing(true)
            refreshGiftRecord()
        }
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)
        recycler_view.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        giftRecordAdapter = RoomGiftRecordAdapter(this)
        giftRecordAdapter.setLoadMoreListener(this)
        recycler_view.adapter = giftRecordAdapter
    }

    private fun setRefreshing(refreshing: Boolean) {
        swipe_layout?.isRefreshing = refreshing
    }

    private fun refreshGiftRecord() {
        // Resets paging to page 0, the page this request asks for; load-more counts up from it.
        loadPage = 0
        RoomService.queryGiftRecord(VoiceRoomCore.getCurrentRoomId(), 0,
                object : RestRequestCallback {
                    override fun onFailure(e: IOException?) {
                        setRefreshing(false)
                    }
                    override fun onSuccess(responseBody: JSONObject?) {
                        Log.i(TAG, "queryGiftRecord result = ${responseBody?.toJSONString()}")
                        setRefreshing(false)

                        // A missing body or a code other than 200 leaves the current list
                        // untouched; only the spinner is stopped.
                        if (responseBody != null && responseBody.getIntValue("code") == 200) {
                            val list: MutableList<VoiceRoomGiftRecordInfo?> = ArrayList()
                            val array = responseBody.getJSONObject("data").getJSONArray("giftList")
                            val size = array.size
                            for (i in 0 until size) {
                                // Each record is parsed on its own, so a malformed entry is logged
                                // and skipped instead of losing the whole page.
                                try {
                                    val giftInfo = array.getObject(i, VoiceRoomGiftRecordInfo::class.java)
                                    list.add(giftInfo)
                                } catch (e: Exception) {
                                    Log.e(TAG, "parseGiftInfo error", e)
                                }
                            }
                            // A trailing null entry follows the records, and the cast passes this
                            // nullable list as the adapter's element type.
                            list.add(null)
                            giftRecordAdapter.setData(list as List<VoiceRoomGiftRecordInfo>?)
                            giftRecordAdapter.notifyDataSetChanged()
                            giftRecordAdapter.showLoading()
                        }
                    }
                })
    }

    private fun loadMoreGiftRecord() {
        val requestedPage = loadPage
        RoomService.queryGiftRecord(VoiceRoomCore.getCurrentRoomId(), requestedPage,
                object : RestRequestCallback {
                    override fun onFailure(e: IOException?) {
                        // A network failure shows the no-more state and rolls back the page
                        // counter.
                        giftRecordAdapter.showNoMore()
                        if (loadPage == requestedPage) loadPage--
                    }
                    override fun onSuccess(responseBody: JSONObject?) {
                        Log.i(TAG, "loadMoreGiftRecord result = ${responseBody?.toJSONString()}")
                        if (responseBody == null || responseBody.getIntValue("code") != 200) {
                            if (loadPage == requestedPage) loadPage--
                            giftRecordAdapter.showNoMore()
                            return
                        }

                        val list: MutableList<VoiceRoomGiftRecordInfo?> = java.util.ArrayList()
                        val array = responseBody.getJSONObject("data").getJSONArray("giftList")
                        val size = array.size
                        for (i in 0 until size) {
                            try {
                                val giftInfo = array.getObject(i, VoiceRoomGiftRecordInfo::class.java)
                                list.add(giftInfo)
                            } catch (e: java.lang.Exception) {
                                Log.e(TAG, "parseGiftInfo error", e)
                            }
                        }
                        // A page that parsed to no records ends paging the same way as a failed
                        // request: the counter is rolled back and no-more is shown.
                        if (FP.empty(list)) {
                            if (loadPage == requestedPage) loadPage--
                            giftRecordAdapter.showNoMore()
                            return
                        }
                        list.add(null)
                        // Unlike refresh, the new records and their trailing null are appended to
                        // the existing data instead of replacing it.
                        giftRecordAdapter.addData(list as List<VoiceRoomGiftRecordInfo>)
                        giftRecordAdapter.notifyDataSetChanged()
                    }
                })
    }


    companion object {
        private const val TAG = "GiftListRecord"
    }

}
