/*
 * Loads paged room lists. Each call puts the start position into a format string from the caller
 * and fetches that path. The first page replaces the view's data and later pages are appended to
 * it.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import java.util.Locale

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.room.SecondTabBean

class RoomListFragmentPresenter(context: Context, view: IRoomListView) :
    BaseRequestPresenter<SecondTabBean>(context) {
    private var view: IRoomListView? = view

    override fun onParse(responseBody: JSONObject): SecondTabBean {
        // The bean is read from data.pageData, so the top-level errorCode is copied onto it
        // separately; the checks after the request depend on that copy.
        val bean = responseBody.getJSONObject("data").getJSONObject("pageData").toJavaObject(SecondTabBean::class.java)
        bean.errorCode = responseBody.getInteger("errorCode")
        return bean
    }

    override fun createEmptyData(): SecondTabBean = SecondTabBean()

    fun request(startPos: Int, param: String) {
        // param must hold one integer format specifier, which receives startPos; for example, with
        // startPos 20 that specifier becomes 20.
        val finalParam = String.format(Locale.ROOT, param,startPos)
        requestFromServer(finalParam){
            // The refresh indicator stops on every response, and a failed or empty refresh leaves
            // the shown data unchanged.
            view?.setRefreshing(false)
            if(it.errorCode==200 && it.subTabs.isNotEmpty()){
                view?.updateData(it)
            }
        }
    }

    fun loadNextPage(startPos: Int, param: String) {
        val finalParam = String.format(Locale.ROOT, param, startPos)
        requestFromServer(finalParam) {
            if (it.errorCode == 200 && it.subTabs.isNotEmpty()) {
                view?.appendData(it)
            } else {
                view?.showNoMoreView()
            }
        }
    }
}
