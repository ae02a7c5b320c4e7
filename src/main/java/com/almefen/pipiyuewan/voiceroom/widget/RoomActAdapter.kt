/*
 * Feeds a ViewPager one ImageView page per RoomActInfoBean. updateAct swaps in the list, and
 * POSITION_NONE makes the pager rebuild every page so the new list shows. instantiateItem returns
 * the page view itself as its key, which isViewFromObject compares by equality and destroyItem
 * removes.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.BannerUtil
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.bean.RoomActInfoBean

class RoomActAdapter : PagerAdapter() {
    private var mActDatas: List<RoomActInfoBean>? = null
    fun updateAct(datas: MutableList<out RoomActInfoBean>) {
        mActDatas = datas
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // A null list counts as zero pages, so the !! in instantiateItem is not reached before the
        // first updateAct.
        return if (mActDatas == null) 0 else mActDatas!!.size
    }

    override fun getItemPosition(key: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(itemView: View, key: Any): Boolean {
        return itemView == key
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_room_act, container, false)
        val bean = mActDatas!![position]
        ImageUtil.loadImage(container.context, bean.img, -1, view as ImageView)
        container.addView(view)
        view.setOnClickListener { BannerUtil.click(container.context, bean.link) }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
