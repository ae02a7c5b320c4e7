/*
 * Shows the user's withdrawal (transfer order) history in a pull-to-refresh list that loads more
 * pages as the user scrolls. onCreate wires the views and then fetches page 1 through
 * refreshHistory, which replaces the adapter's data. When the adapter's footer is reached,
 * onLoadNextPage and loadMoreRecord request the next page and append it. Both paths parse
 * data.transferOrders into WithDrawHistoryInfo rows and end each batch with a null entry for the
 * load-more footer. loadPage is the shared page counter: it is rolled back whenever a next-page
 * request fails or comes back empty.
 */
package com.almefen.pipiyuewan.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.adapter.WithDrawHistoryAdapter
import com.almefen.pipiyuewan.bean.WithDrawHistoryInfo
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout
import com.almefen.pipiyuewan.remote.BalanceService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.FP
import kotlinx.android.synthetic.main.activity_with_draw_history.*
import java.io.IOException


class WithDrawHistoryActivity: UmengBaseActivity(), AbstractListAdapter.OnLoadMoreListener {
    private var withDrawHistoryAdapter: WithDrawHistoryAdapter? = null
    /**
     * Last page requested, starting at 1. Because of the rollbacks it points at the last page that
     * actually loaded, so the next scroll asks for the same page again.
     */
    private var loadPage = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_draw_history)
        // initView must run first, because it creates the adapter that the response callbacks
        // update.
        initView()
        refreshHistory()
    }

    private fun initView() {
        iv_button_back?.setOnClickListener {
            finish()
        }

        swipe_layout.isNestedScrollingEnabled = true
        swipe_layout.setOnRefreshListener {
            // The spinner stays visible until the network callback calls setRefreshing(false), on
            // success or on failure.
            setRefreshing(true)
            refreshHistory()
        }
        swipe_layout.setProgressViewOffset(true, -90, 100)
        swipe_layout.setColorSchemeResources(R.color.select_color)

        recycler_view.setHasFixedSize(true)
        recycler_view.layoutManager = LinearLayoutManager(this)
        this.withDrawHistoryAdapter = WithDrawHistoryAdapter(this)
        withDrawHistoryAdapter!!.setLoadMoreListener(this)
        recycler_view.adapter = withDrawHistoryAdapter
    }

    private fun refreshHistory() {
        loadPage = 1
        // The page number is loadPage and the second argument is always 1. A pull-to-refresh
        // always restarts from page 1.
        BalanceService.queryWithDrawHistroy(loadPage, 1, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "queryWithDrawHistroy error")
                setRefreshing(false)
                CommonToast.show("服務器異常，獲取提現記錄失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                setRefreshing(false)

                // Only a code of 200 counts as success. Any other code shows the server's desc
                // text, and the current list is left as it is.
                if (responseBody?.get("code") == 200) {
                    val datas = ArrayList<WithDrawHistoryInfo?>()

                    val jsonArr = responseBody?.getJSONObject("data")?.getJSONArray("transferOrders")
                    val length = jsonArr!!.size
                    for (i in 0 until length) {
                        try {
                            // An entry that fails to parse is logged and skipped, so the list can
                            // be shorter than the JSON array.
                            datas.add(jsonArr.getObject(i, WithDrawHistoryInfo::class.java))
                        } catch (e: Exception) {
                            Logger.e(e, "parseGiftInfo error")
                        }

                    }
                    // The trailing null gives the adapter a final position for its load-more
                    // footer. setData replaces the whole list, so no earlier rows survive a
                    // refresh.
                    datas.add(null) // for load more layout
                    withDrawHistoryAdapter?.setData(datas)
                    withDrawHistoryAdapter?.notifyDataSetChanged()
                    // Resets the footer to its loading state, which may have been switched by an
                    // earlier showNoMore.
                    withDrawHistoryAdapter?.showLoading()

                } else {
                    CommonToast.show(responseBody?.getString("desc"))
                }
            }
        })
    }

    private fun setRefreshing(visible: Boolean) {
        // Skips the update when the synthetic view lookup returns null.
        if (swipe_layout != null) {
            swipe_layout.isRefreshing = visible
        }
    }

    override fun onLoadNextPage(startPos: Int, view: LoadMoreLayout?) {
        // The counter is raised before the request, so loadMoreRecord fetches the new page. For
        // example, after page 2 it asks for page 3.
        loadPage++
        loadMoreRecord()
    }

    private fun loadMoreRecord() {
        val requestedPage = loadPage
        BalanceService.queryWithDrawHistroy(requestedPage, 1, object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e(e, "queryWithDrawHistroy error")
                // Undoes the increment. If page 3 fails, loadPage goes back to 2 and the next
                // scroll requests page 3 again.
                if (loadPage == requestedPage) loadPage--
                setRefreshing(false)
                CommonToast.show("服務器異常，獲取提現記錄失敗")
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                setRefreshing(false)

                if (responseBody?.get("code") == 200) {
                    val morePartnerList = ArrayList<WithDrawHistoryInfo?>()

                    val jsonArr = responseBody?.getJSONObject("data")?.getJSONArray("transferOrders")
                    val length = jsonArr!!.size
                    for (i in 0 until length) {
                        try {
                            morePartnerList.add(jsonArr.getObject(i, WithDrawHistoryInfo::class.java))
                        } catch (e: Exception) {
                            Logger.e(e, "parseGiftInfo error")
                        }

                    }

                    // An empty page means there are no more records. The counter is rolled back,
                    // the footer shows its no-more state, and no placeholder is appended.
                    if (FP.empty(morePartnerList)) {
                        if (loadPage == requestedPage) loadPage--
                        withDrawHistoryAdapter?.showNoMore()
                    } else {
                        // Each appended batch ends with its own null placeholder, just as in
                        // refreshHistory.
                        morePartnerList.add(null) // for load more layout
                        withDrawHistoryAdapter?.addData(morePartnerList)
                        withDrawHistoryAdapter?.notifyDataSetChanged()
                    }

                } else {
                    // A non-200 code is handled like an empty page: the page is rolled back and
                    // the footer shows no more.
                    if (loadPage == requestedPage) loadPage--
                    withDrawHistoryAdapter?.showNoMore()
                }
            }
        })
    }
}
