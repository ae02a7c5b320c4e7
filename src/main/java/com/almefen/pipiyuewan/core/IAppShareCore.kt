/*
 * Three paged queries; the shown implementation returns nothing and posts its results as events.
 */
package com.almefen.pipiyuewan.core

interface IAppShareCore {
    fun getMyInvitations(pageNo: Int)
    fun queryMyExchangeGifts(pageNo: Int)
    fun queryExchangeGiftList(pageNo: Int)
}
