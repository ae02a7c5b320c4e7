/*
 * Loads pages of community articles for a CommunityFragment and parses each response whole into
 * CommunityBean1. refreshData and request both reset pageIndex to 1. request falls back to the
 * cache under COMMUNITY_KEY when the server result has no errorCode 200 or no data, and it stores
 * any result whose data list is not empty. loadNextPage raises pageIndex before it asks for a page
 * and lowers it again after an empty or failed page, so the next call asks for the same page
 * again.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.room.CommunityBean1
import com.almefen.pipiyuewan.fragment.CommunityFragment

private const val TAG="CommunityPresenter"
/**
 * pageIndex fills in the %d, so page 2 gives "/article/list?pageNo=2".
 */
private const val PARAM="/article/list?pageNo=%d"
private const val COMMUNITY_KEY="community_cache"

class CommunityFragmentPresenter(context: Context, view: CommunityFragment) : BaseRequestPresenter<CommunityBean1>(context) {
    override fun onParse(responseBody: JSONObject): CommunityBean1 {
        return responseBody.toJavaObject(CommunityBean1::class.java)!!
    }

    override fun createEmptyData(): CommunityBean1 {
        return CommunityBean1()
    }

    private var view: CommunityFragment? = view
    var pageIndex=1

    init {
        this.view = view
    }

    fun refreshData() {
        Log.i(TAG, "refreshData")
        pageIndex = 1
        val param = String.format(PARAM, pageIndex)
        requestFromServer(param) {

                // The refresh indicator stops whatever the result is, but a failed refresh neither
                // shows the empty view nor reads the cache.
                view?.setRefreshing(false)
                if (it.errorCode == 200) {
                    val data = it.data
                    // A 200 response without a data list leaves the current content as it is.
                    if (data?.isNotEmpty() == true) {
                        view?.updateView(it)
                    }
                }

        }
    }

    fun request(useCache: Boolean) {
        Log.i(TAG, "request useCache=$useCache")
        pageIndex = 1
        val param = String.format(PARAM, pageIndex)
        requestFromServer(param) {
            // handleResult runs before the save, so any cache fallback it starts reads the entry
            // that was stored earlier.
            handleResult(it)
            val data = it.data
            // The result is saved whenever its data list is not empty, whatever its errorCode is.
            if (data!=null&&data!!.isNotEmpty()) {
                saveCache(COMMUNITY_KEY, it)
            }

        }
    }

    fun loadNextPage() {
        // requestedPage holds the page this call asked for. For example, pageIndex 3 becomes 4,
        // and an empty result sets it back to 3.
        val requestedPage = ++pageIndex
        Log.i(TAG, "onLoadNextPage pageIndex=" + pageIndex)
        val param = String.format(PARAM, pageIndex)
        requestFromServer(param) {

                if (it.errorCode == 200) {
                    val data = it.data
                    if (data?.isNotEmpty() == true) {
                        view?.appendData(it)
                        return@requestFromServer
                    }
                }
                view?.updateNoMoreView()
                // The step back is skipped if pageIndex changed in the meantime, for instance when
                // a refresh reset it to 1.
                if (pageIndex == requestedPage) pageIndex--

        }
    }

    /**
     * On success the content is shown straight away. Otherwise the cached copy is tried, and the
     * empty view appears only if that copy also lacks errorCode 200 with data. In that path the
     * refresh indicator stops only when the cache callback runs.
     */
    private fun handleResult(data: CommunityBean1) {
        Log.i(TAG, data.toString())
        if (data.errorCode == 200 && data.data?.isNotEmpty() == true) {
            view?.setRefreshing(false)
            view?.hideEmptyView()
            view?.updateView(data)
        } else {
            requestFromCache(COMMUNITY_KEY) {
                view?.setRefreshing(false)
                Log.i(TAG, it.toString())
                if (it.errorCode == 200 && it.data?.isNotEmpty() == true) {
                    view?.hideEmptyView()
                    view?.updateView(it)
                } else {//显示空布局
                    view?.showEmptyView()
                }
            }
        }
    }


}
