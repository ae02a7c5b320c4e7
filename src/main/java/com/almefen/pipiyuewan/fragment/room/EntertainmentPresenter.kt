/*
 * Fetches pages of room-list tabs and passes them to an IRoomListView. onParse builds the bean
 * from data.pageData and copies the top-level errorCode onto it, so the callbacks can check for
 * 200. The two request overloads differ only in whether a tabId goes into the path template. No
 * page counter is kept, because the caller supplies startPos on every call.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import com.alibaba.fastjson.JSONObject
import java.util.Locale
import com.almefen.pipiyuewan.bean.room.SecondTabBean

class EntertainmentPresenter(context: Context,view: IRoomListView) : BaseRequestPresenter<SecondTabBean>(context) {
    override fun onParse(responseBody: JSONObject): SecondTabBean {
        var entertainmentBean=responseBody.getJSONObject("data").getJSONObject("pageData").toJavaObject(SecondTabBean::class.java)!!
        val errorCode=responseBody.getInteger("errorCode")
        // errorCode is read from the top level of the response, next to data, and it replaces
        // whatever value the bean got from pageData.
        entertainmentBean.errorCode=errorCode!!
        return entertainmentBean
    }

    override fun createEmptyData(): SecondTabBean {
        return SecondTabBean()
    }

    private var view:IRoomListView?=null
    init {
        this.view=view
    }

    fun request(tabId:Long,startPos:Int,param:String){
        // param is a format template that takes tabId and then startPos. For example,
        // "/t?tab=%d&start=%d" with 5 and 20 gives "/t?tab=5&start=20". Locale.ROOT keeps the
        // digits ASCII.
        var path=String.format(Locale.ROOT,param,tabId,startPos)
        requestFromServer(path){

                view?.setRefreshing(false)
                // The view is updated only for errorCode 200 with non-empty subTabs. Any other
                // result leaves the list as it was.
                if(it.errorCode==200){
                    var data=it.subTabs
                    if(data.isNotEmpty()){
                        view?.updateData(it)
                    }
                }

        }
    }

    fun request(startPos:Int,param:String){
        var path=String.format(Locale.ROOT,param,startPos)
        requestFromServer(path){

                view?.setRefreshing(false)
                if(it.errorCode==200){
                    var data=it.subTabs
                    if(data.isNotEmpty()){
                        view?.updateData(it)
                    }
                }

        }
    }

    fun loadNextPage(tabId:Long,startPos:Int,param:String){
        var path=String.format(Locale.ROOT,param,tabId,startPos)
        requestFromServer(path){

                if(it.errorCode==200){
                    var data=it.subTabs
                    if(data.isNotEmpty()){
                        view?.appendData(it)
                        return@requestFromServer
                    }
                }
                // Reached both for a non-200 response and for an empty subTabs list.
                view?.showNoMoreView()

        }
    }
}
