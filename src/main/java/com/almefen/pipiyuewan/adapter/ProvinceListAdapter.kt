/*
 * Binds province entries to one row layout, showing each entry's short name on alternating
 * stripes. The single delegate accepts every item, so all rows share one view type; updateData
 * swaps the backing list and redraws everything.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.ProvinceInfo
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class ProvinceListAdapter(context: Context, data: List<ProvinceInfo?>) : MultiItemTypeAdapter<ProvinceInfo?>(context, data) {
    fun updateData(data: List<ProvinceInfo?>) {
        mDatas = data
        // No per-item diff is computed, so every row is rebound.
        notifyDataSetChanged()
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<ProvinceInfo?> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_province_city
            }

            override fun isForViewType(item: ProvinceInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: ProvinceInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    private fun updateView(holder: ViewHolder?, provinceInfo: ProvinceInfo?, position: Int) {
        // Even positions (0, 2, 4) get the dark fill and odd ones a transparent background; both
        // branches set a color, so a recycled row never keeps the stripe of its earlier position.
        if (position % 2 == 0) {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#1C1A28"))
        } else {
            holder?.itemView?.setBackgroundColor(Color.parseColor("#00000000"))
        }
        holder?.getView<TextView>(R.id.tv_province_city_name)?.text = provinceInfo?.shortName
    }
}
