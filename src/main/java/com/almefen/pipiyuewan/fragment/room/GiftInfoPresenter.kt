/*
 * Fetches pages of a gift list and hands each result to a GiftListFragment. request loads from a
 * given position and records it in pageNo. loadNextPage asks for pageNo + 1 and advances pageNo
 * only when that page has gifts, so an empty answer leaves the counter where it was.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.GiftListDataBean
import com.almefen.pipiyuewan.fragment.message.GiftListFragment

private const val TAG = "GiftInfoPresenter"
class GiftInfoPresenter(context: Context ,view: GiftListFragment):BaseRequestPresenter<GiftListDataBean>(context) {
    private var view: GiftListFragment? = view
    /** Last page asked for: the fragment's load-more passes the footer's position, not a page. */
    private var pageNo = 1

    /**
     * Only the "data" object of the response is mapped into the bean; nothing outside it is read.
     */
    override fun onParse(responseBody: JSONObject): GiftListDataBean {
        return responseBody.getJSONObject("data").toJavaObject(GiftListDataBean::class.java)
    }

    override fun createEmptyData(): GiftListDataBean {
        return GiftListDataBean()
    }

    // param is a format string that takes the start position
    fun request(startPos: Int, param: String) {
        pageNo = startPos
        requestFromServer(String.format(param, startPos)) {
            view?.setRefreshing(false)
            // A null list and an empty list both count as no gifts, so the fragment shows its
            // empty view instead of updating.
            if (it.giftList==null||it.giftList!!.isEmpty()) {
                view?.showEmptyView()
            } else {
                view?.update(it)
            }
        }
    }

    fun loadNextPage(startPos: Int, param: String) {
        // After request(1, p), this fills p with 2; if page 2 has gifts, the next call asks for 3.
        requestFromServer(String.format(param, pageNo + 1)) {
            if (it.giftList==null||it.giftList!!.isEmpty()) {
                view?.showNoMoreView()
            } else {
                pageNo++
                view?.appendData(it)
            }
        }
    }


}
