/*
 * Hosts two rank lists in a ViewPager, with weekly on page 0 and total on page 1. The rank_type
 * argument picks the endpoints: 0 gives the receive-diamond endpoints and any other value gives
 * the send-diamond ones. Tab clicks move the pager, and the pager's page callback restyles the
 * tabs through onRankListSelected, so selection state flows from pager to tabs. The pages live in
 * subFragmentList, which the inner adapter reads directly.
 */
package com.almefen.pipiyuewan.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.FollowDataBean
import com.almefen.pipiyuewan.fragment.message.IMessageView
import com.almefen.pipiyuewan.fragment.message.RankListFragment

class DiamondRankContainerFragment : UmengBaseFragment(), IMessageView {

    companion object {
        /**
         * The type is stored in the arguments Bundle, which Android keeps across fragment
         * recreation; onCreate reads it back.
         */
        @JvmStatic
        fun newInstance(type: Int): DiamondRankContainerFragment {
            val fragment = DiamondRankContainerFragment()
            val arg = Bundle()
            arg.putInt("rank_type", type)
            fragment.arguments = arg
            return fragment
        }
    }

    private var pagerAdapter: ContentPagerAdapter? = null
    private var type = 0

    private val subFragmentList = mutableListOf<IMessageView>()

    override fun getTitle() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the type falls back to 0, which selects the receive ranks.
        type = arguments?.getInt("rank_type") ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_receive_diamond_rank_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marks the weekly tab selected before the pager is set up, matching the pager's initial
        // page 0.
        this.onRankListSelected(0)

        this.view?.findViewById<View>(R.id.v_weekly_tab)?.setOnClickListener {
            this.view?.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.currentItem=0
        }
        this.view?.findViewById<View>(R.id.v_total_tab)?.setOnClickListener {
            this.view?.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.currentItem=1
        }

        // The adapter is attached while subFragmentList is still empty or holds the previous
        // view's entries; the notifyDataSetChanged call after refilling tells the pager that the
        // count is now 2.
        pagerAdapter = ContentPagerAdapter(this.childFragmentManager)
        this.view?.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.adapter = pagerAdapter
        this.view?.findViewById<ViewPager>(R.id.vp_receive_rank_list)?.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                onRankListSelected(position)
            }
        })

        // Cleared before refilling, so a recreated view does not end up with four pages.
        subFragmentList.clear()
        if(type == 0) {
            subFragmentList.add(RankListFragment.newInstance("diamonrank/weeklyReceiveDiamonRank" , true))
            subFragmentList.add(RankListFragment.newInstance("diamonrank/receiveDiamonRank", true))
        } else {
            subFragmentList.add(RankListFragment.newInstance("diamonrank/weeklySendDiamonRank", true))
            subFragmentList.add(RankListFragment.newInstance("diamonrank/sendDiamonRank", true))
        }

        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Only positions 0 and 1 change anything. The tab text uses isSelected for styling, and the
     * bottom indicators swap between VISIBLE and INVISIBLE, which keeps their layout space.
     */
    private fun onRankListSelected(position: Int) {
        when (position) {
            0 -> {
                view?.findViewById<TextView>(R.id.tv_tab_weekly_rank)?.isSelected = true
                view?.findViewById<TextView>(R.id.tv_tab_total_rank)?.isSelected = false

                view?.findViewById<View>(R.id.v_weekly_bottom_indicator)?.visibility = View.VISIBLE
                view?.findViewById<View>(R.id.v_total_bottom_indicator)?.visibility = View.INVISIBLE
            }
            1 -> {
                view?.findViewById<TextView>(R.id.tv_tab_weekly_rank)?.isSelected = false
                view?.findViewById<TextView>(R.id.tv_tab_total_rank)?.isSelected = true

                view?.findViewById<View>(R.id.v_weekly_bottom_indicator)?.visibility = View.INVISIBLE
                view?.findViewById<View>(R.id.v_total_bottom_indicator)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Inner, so it reads the enclosing fragment's subFragmentList. getItem converts each entry
     * with asFragment, and FragmentPagerAdapter calls it only for pages not already held by the
     * child FragmentManager.
     */
    inner class ContentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return subFragmentList[position].asFragment()
        }

        override fun getCount(): Int {
            return subFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return subFragmentList[position].title
        }
    }

    override fun update(dataBean: FollowDataBean?) { }
    override fun setRefreshing(refresh: Boolean) { }
    override fun showNoMoreView() {}
    override fun showEmptyView() {}
}
