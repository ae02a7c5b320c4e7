/*
 * Carries a query result code, its page number and a possibly null list of AppStoreItemInfo.
 */
package com.almefen.pipiyuewan.core.event

import com.almefen.pipiyuewan.bean.AppStoreItemInfo

data class QueryExchangeGiftListResultEvent(
    var result: Int,
    var pageNo: Int,
    var exchangeGiftList: List<AppStoreItemInfo>?
)
