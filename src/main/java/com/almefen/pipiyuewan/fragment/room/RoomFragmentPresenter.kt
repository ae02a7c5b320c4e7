/*
 * Loads the room index from the server, shows it in the view and caches it under a fixed key, or
 * falls back to the cached copy when the response fails.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.room.RoomTabBean

internal var KEY: String = "roomAll_cache"
internal var requestParam = "/room/index"

class RoomFragmentPresenter<V : IRoomFragment>(context: Context, view: V) :
    BaseRequestPresenter<RoomTabBean>(context) {

    private var view: V? = view

    override fun onParse(responseBody: JSONObject): RoomTabBean {
        return responseBody.toJavaObject(RoomTabBean::class.java)
    }

    override fun createEmptyData(): RoomTabBean = RoomTabBean()

    fun request() {
        requestFromServer(requestParam) {
            // A 200 whose data is null or empty counts as a failure, so the cached tabs are shown
            // instead of an empty tab list.
            if (it.errorCode == 200 && it.data?.isNotEmpty() == true) {
                view?.updateTabView(it)
                saveCache(KEY, it)
            } else {
                requestFromCache(KEY) {
                    view?.updateTabView(it)
                }
            }
        }
    }
}
