/*
 * Shows two switchable two-column grids, a store of exchangeable gifts and the user's exchanged
 * rewards, along with the user's coin balance. onViewCreated builds both lists with empty
 * adapters, wires the two tab buttons, requests page 1 of each list from AppShareCore, and loads
 * the balance from AppShareService. List results return as events handled on the main thread. The
 * tab TextViews' selected flag is the shared state that decides which list and which empty hint
 * are shown. An exchange-success event refreshes the rewards list and the balance but not the
 * store list.
 */
package com.almefen.pipiyuewan.fragment

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AppMyRewardItemAdapter
import com.almefen.pipiyuewan.adapter.AppStoreItemAdapter
import com.almefen.pipiyuewan.core.AppShareCore
import com.almefen.pipiyuewan.core.event.QueryExchangeGiftListResultEvent
import com.almefen.pipiyuewan.core.event.QueryMyExchangeItemEvent
import com.almefen.pipiyuewan.event.ExchangePrivilegesSuccessEvent
import com.almefen.pipiyuewan.remote.AppShareService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.widgt.AppStoreItemDecoration

import java.io.IOException

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.almefen.pipiyuewan.util.requireView

class AppStoreFragment : UmengBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_store, container, false)
    }

    /**
     * Each adapter's datas size decides whether the empty hint shows when its tab is chosen.
     */
    private var mStoreItemAdapter: AppStoreItemAdapter?=null
    private var mMyRewardItemAdapter: AppMyRewardItemAdapter? =null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both adapters start empty and are filled only by the query-result events below.
        mStoreItemAdapter = AppStoreItemAdapter(context, emptyList())
        requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.adapter = mStoreItemAdapter
        requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.layoutManager = GridLayoutManager( context,2)
        requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.addItemDecoration(
                AppStoreItemDecoration(context))

        mMyRewardItemAdapter = AppMyRewardItemAdapter(context, emptyList())
        requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.adapter = mMyRewardItemAdapter
        requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.layoutManager = GridLayoutManager( context,2)
        requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.addItemDecoration(
                AppStoreItemDecoration(context))

        // The store tab starts selected; the result handlers read isSelected to know which list is
        // on screen.
        requireView().findViewById<TextView>(R.id.tv_store_tab)?.isSelected = true
        requireView().findViewById<TextView>(R.id.tv_store_tab)?.setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_store_tab)?.isSelected = true
            requireView().findViewById<TextView>(R.id.tv_my_reward_tab)?.isSelected = false
            // (size ?: 0) > 0 counts a null adapter or null datas as empty, so the hint shows. For
            // example, 0 store items makes it VISIBLE and 4 makes it GONE.
            requireView().findViewById<TextView>(R.id.tv_empty_tips)?.visibility = if (mStoreItemAdapter?.datas?.size ?: 0 > 0) View.GONE else View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tv_my_reward_tab)?.setOnClickListener {
            requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_store_tab)?.isSelected = false
            requireView().findViewById<TextView>(R.id.tv_my_reward_tab)?.isSelected = true
            // Same check as the store tab, against the rewards adapter, so switching tabs
            // recomputes the hint from data already loaded.
            requireView().findViewById<TextView>(R.id.tv_empty_tips)?.visibility = if (mMyRewardItemAdapter?.datas?.size ?: 0 > 0) View.GONE else View.VISIBLE
        }

        // With nested scrolling off, the grids do not scroll on their own under a nested-scrolling
        // parent.
        requireView().findViewById<RecyclerView>(R.id.store_item_list_view)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.my_reward_list_view)?.isNestedScrollingEnabled = false

        // Both lists ask for page 1 only; results arrive as QueryExchangeGiftListResultEvent and
        // QueryMyExchangeItemEvent.
        AppShareCore.queryExchangeGiftList(1)
        AppShareCore.queryMyExchangeGifts(1)

        initMyCyCoinValue()
    }

    /**
     * After a successful exchange, only the rewards list and the balance are reloaded; the store
     * grid keeps its data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExchangePrivilegesSuccessEvent(event: ExchangePrivilegesSuccessEvent) {
        AppShareCore.queryMyExchangeGifts(1)
        initMyCyCoinValue()
    }

    /**
     * Every outcome ends in setMyCyCoinValue: a network failure or a non-200 code shows 0, and
     * success shows data.voiceCoin.
     */
    private fun initMyCyCoinValue() {
        AppShareService.getInvitationBaseInfo(object : RestRequestCallback {
            override fun onFailure(e: IOException?) {
                Logger.e("getInvitationBaseInfo onFailure",e)
                setMyCyCoinValue(0)
            }

            override fun onSuccess(responseBody: JSONObject?) {
                Logger.json(responseBody?.toJSONString())

                if (responseBody?.getIntValue("code") == 200) {
                    val data = responseBody.getJSONObject("data")
                    // A missing data object falls back to 0 through the elvis operator.
                    setMyCyCoinValue(data?.getLongValue("voiceCoin") ?: 0)
                } else {
                    setMyCyCoinValue(0)
                }
            }
        })
    }

    /**
     * The label prefix is six characters long, so the span from index 6 colors only the number.
     * For example, a value of 120 gives length 9, and indices 6 to 8 ("120") turn yellow.
     */
    private fun setMyCyCoinValue(value: Long) {
        val sp = SpannableStringBuilder()
        sp.append("我的皮皮幣:")
        sp.append(value.toString())
        sp.setSpan(ForegroundColorSpan(Color.parseColor("#FFDC38")),
                6, sp.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_my_cy_coin_value)?.text = sp
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryMyExchangeItemEvent(event: QueryMyExchangeItemEvent) {
        // The adapter is updated whatever tab is showing, but the hint is hidden only when the
        // rewards tab is selected. The store tab's hint depends on the other list.
        if (event.result == 200 && !FP.empty(event.myExchangeItemList)) {
            if (requireView().findViewById<TextView>(R.id.tv_my_reward_tab)?.isSelected == true) {
                requireView().findViewById<TextView>(R.id.tv_empty_tips)?.visibility = View.GONE
            }
            mMyRewardItemAdapter?.updateData(event.myExchangeItemList!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueryExchangeGiftListResultEvent(event: QueryExchangeGiftListResultEvent) {
        // Mirrors the rewards handler: a 200 result with a non-empty list fills the store grid,
        // and the hint is hidden only if the store tab is selected.
        if (event.result == 200 && !FP.empty(event.exchangeGiftList)) {
            if (requireView().findViewById<TextView>(R.id.tv_store_tab)?.isSelected == true) {
                requireView().findViewById<TextView>(R.id.tv_empty_tips)?.visibility = View.GONE
            }
            mStoreItemAdapter?.updateData(event.exchangeGiftList!!)
        }
    }
}
