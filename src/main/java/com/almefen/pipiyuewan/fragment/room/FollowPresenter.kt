package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import com.alibaba.fastjson.JSONObject
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.fragment.message.IMessageView

private const val TAG="FollowPresenter"

class FollowPresenter (context: Context, view: IMessageView) : BaseRequestPresenter<FollowDataBean>(context) {

    private var view: IMessageView? = null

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
        // param is used as given; startPos is not filled in here.
        requestFromServer(param){
            view?.setRefreshing(false)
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
        var path=String.format(param,startPos)
        requestFromServer(path){

                // A page with records is passed to update, not appended; an empty page shows the
                // no-more view.
                if(!it.records.isNullOrEmpty()){
                    view?.update(it)
                }else{
                    view?.showNoMoreView()
                }
        }
    }
}
