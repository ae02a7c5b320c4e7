/*
 * Shows the gold coin balance pushed in through updateValue in the layout's count_tv. It has no
 * buttons and ignores the commission breakdown, so the remaining IBalanceView and list callbacks
 * are empty.
 */
package com.almefen.pipiyuewan.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.fragment.message.IBalanceView
import com.almefen.pipiyuewan.fragment.room.BaseFragment

class GoldCoinFragment : BaseFragment(), IBalanceView {
    override fun getTitle() = "金幣"
    override fun update(dataBean: FollowDataBean?) { }
    override fun setRefreshing(refresh: Boolean) { }
    override fun showNoMoreView() { }

    fun newInstance(): GoldCoinFragment {
        return GoldCoinFragment()
    }

    /**
     * A null inflater throws NullPointerException, so this never returns a null view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?): View {
        inflater?.inflate(R.layout.coin_layout,container,false).let {
            if (null == it) {
                throw  NullPointerException()
            } else {
                return it
            }
        }
    }

    override fun updateValue(value: String) {
       this.view?.findViewById<TextView>(R.id.count_tv)?.text = value
    }

    /**
     * Left empty, so commission values sent to this fragment are dropped.
     */
    override fun updateSecValue(
        giftCommissionBalance: Double, inviteCommissionBalance: Double,
        roomCommissionBalance: Double, roomGiftCommission: Double,
        lastWeekCharmCount: Double
    ) {
    }
}
