/*
 * Carries a query result code, its page number and a possibly null MyRewardItemInfo list.
 */
package com.almefen.pipiyuewan.core.event

import com.almefen.pipiyuewan.bean.MyRewardItemInfo

data class QueryMyExchangeItemEvent(
    var result: Int,
    var pageNo: Int,
    var myExchangeItemList: List<MyRewardItemInfo>?
)
