package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.fragment.message.IMessageView

private const val TAG="FollowPresenter"

class FollowPresenter (context: Context, view: IMessageView) : BaseRequestPresenter<FollowDataBean>(context) {

    private var view: IMessageView? = null
    /** Last page asked for, and every record loaded since the first page (next pages append to it). */
    private var pageNo = 1
    private val loaded = ArrayList<com.almefen.pipiyuewan.bean.FollowItemBean>()

    override fun onParse(responseBody: JSONObject): FollowDataBean {
        return responseBody.getJSONObject("data").getJSONObject("page").toJavaObject(FollowDataBean::class.java)!!
    }

    override fun createEmptyData(): FollowDataBean {
        return FollowDataBean()
    }

    init {
        this.view = view
    }

    fun request(startPos:Int,param:String){
        pageNo = startPos
        requestFromServer(String.format(param, startPos)){
            view?.setRefreshing(false)
            loaded.clear()
            loaded.addAll(it.records)
            // For friend paths the result is passed on even when empty, so no empty view is shown.
            if(param.contains("friend")){

                view?.update(it)
                return@requestFromServer
            }
            if(!it.records.isNullOrEmpty()){
                view?.update(it)
            }else{
                view?.showEmptyView()
            }

        }
    }

    fun loadNextPage(startPos:Int,param:String){
        // startPos is the footer's adapter position, not a page: the next page follows the last one.
        var path=String.format(param,pageNo + 1)
        requestFromServer(path){

                // A page with records is appended to those loaded before; an empty page shows the
                // no-more view.
                if(!it.records.isNullOrEmpty()){
                    pageNo++
                    loaded.addAll(it.records)
                    it.records = ArrayList(loaded)
                    view?.update(it)
                }else{
                    view?.showNoMoreView()
                }
        }
    }
}
