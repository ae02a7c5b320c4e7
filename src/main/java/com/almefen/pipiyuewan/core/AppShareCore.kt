/*
 * Runs three paged requests through AppShareService and reports each outcome by posting an
 * EventBus event instead of returning a value. Each callback logs the raw JSON and treats a
 * non-null body with "code" 200 as success. On success, a named array under "data" is mapped
 * element by element into beans and posted with status 200, the page number and the list. Any
 * other code, a null body or an IOException posts status -500 with a null list. Callers must
 * register subscribers for the event types before calling, and the echoed pageNo is how they match
 * a result to its request.
 */
package com.almefen.pipiyuewan.core

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.bean.AppStoreItemInfo
import com.almefen.pipiyuewan.bean.MyInviteUserInfo
import com.almefen.pipiyuewan.bean.MyRewardItemInfo
import com.almefen.pipiyuewan.core.event.QueryExchangeGiftListResultEvent
import com.almefen.pipiyuewan.core.event.QueryMyExchangeItemEvent
import com.almefen.pipiyuewan.core.event.QueryMyInvitationsListEvent
import com.almefen.pipiyuewan.remote.AppShareService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import org.greenrobot.eventbus.EventBus
import java.io.IOException

object AppShareCore : IAppShareCore {

    /**
     * Fetches one page of invited users from the "userInvitations" array.
     */
    override fun getMyInvitations(pageNo: Int) {
        AppShareService.getMyInvitations(pageNo, object : RestRequestCallback {
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                // fastjson's getIntValue yields 0 for a missing "code", so a body without it takes
                // the -500 branch.
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val dataJson = responseBody.getJSONObject("data")
                    // If "data" or the array is missing, the list stays empty but status is still
                    // 200; for example {"code":200,"data":{}} posts 200 with an empty list.
                    val invitersJsonArray = dataJson?.getJSONArray("userInvitations")
                    val invitersList = ArrayList<MyInviteUserInfo>()
                    if (invitersJsonArray != null && invitersJsonArray.size > 0) {
                        val jsonArraySize = invitersJsonArray.size
                        for (index in 0 until jsonArraySize) {
                            // Each element is bound to MyInviteUserInfo by fastjson, and the
                            // server's order is kept.
                            val inviteInfo = invitersJsonArray.getObject(index, MyInviteUserInfo::class.java)
                            invitersList.add(inviteInfo)
                        }
                    }
                    EventBus.getDefault().post(QueryMyInvitationsListEvent(200, pageNo, invitersList))
                } else {
                    // A rejected response and a network failure both post -500, so subscribers
                    // cannot tell them apart.
                    EventBus.getDefault().post(QueryMyInvitationsListEvent(-500, pageNo, null))
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e("getMyInvitations onFailure", e)
                EventBus.getDefault().post(QueryMyInvitationsListEvent(-500, pageNo, null))
            }
        })
    }

    /**
     * Fetches one page of the user's own exchanged rewards from "userPrivileges", mapped to
     * MyRewardItemInfo.
     */
    override fun queryMyExchangeGifts(pageNo: Int) {
        AppShareService.getMyExchangeGifts(pageNo, object : RestRequestCallback{
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val dataJson = responseBody.getJSONObject("data")
                    val exchangeJsonArray = dataJson?.getJSONArray("userPrivileges")
                    val myExchangeList = ArrayList<MyRewardItemInfo>()
                    if (exchangeJsonArray != null && exchangeJsonArray.size > 0) {
                        val jsonArraySize = exchangeJsonArray.size
                        for (index in 0 until jsonArraySize) {
                            val exchangeItem = exchangeJsonArray.getObject(index, MyRewardItemInfo::class.java)
                            myExchangeList.add(exchangeItem)
                        }
                    }
                    EventBus.getDefault().post(QueryMyExchangeItemEvent(200, pageNo, myExchangeList))
                } else {
                    EventBus.getDefault().post(QueryMyExchangeItemEvent(-500, pageNo, null))
                }
            }

            // Posts the same -500 event as a non-200 response, so subscribers always get an event
            // for the page.
            override fun onFailure(e: IOException?) {
                Logger.e("queryMyExchangeGifts onFailure", e)
                EventBus.getDefault().post(QueryMyExchangeItemEvent(-500, pageNo, null))
            }
        })
    }

    /**
     * Fetches one page of the exchangeable catalog from "privileges", mapped to AppStoreItemInfo.
     */
    override fun queryExchangeGiftList(pageNo: Int) {
        AppShareService.getExchangeGiftList(pageNo, object : RestRequestCallback{
            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())
                if (responseBody != null && responseBody.getIntValue("code") == 200) {
                    val dataJson = responseBody.getJSONObject("data")
                    val exchangeListJsonArray = dataJson?.getJSONArray("privileges")
                    val exchangeList = ArrayList<AppStoreItemInfo>()
                    if (exchangeListJsonArray != null && exchangeListJsonArray.size > 0) {
                        val jsonArraySize = exchangeListJsonArray.size
                        for (index in 0 until jsonArraySize) {
                            val storeItem = exchangeListJsonArray.getObject(index, AppStoreItemInfo::class.java)
                            exchangeList.add(storeItem)
                        }
                    }
                    // An empty list with 200 means the page had no items, which differs from the
                    // null list sent on failure.
                    EventBus.getDefault().post(QueryExchangeGiftListResultEvent(200, pageNo, exchangeList))
                } else {
                    EventBus.getDefault().post(QueryExchangeGiftListResultEvent(-500, pageNo, null))
                }
            }

            override fun onFailure(e: IOException?) {
                Logger.e("queryExchangeGiftList onFailure", e)
                EventBus.getDefault().post(QueryExchangeGiftListResultEvent(-500, pageNo, null))
            }
        })
    }
}
