/*
 * Lists cities as single text rows with a zebra-striped background that alternates by row
 * position. A single delegate handles every item. updateData swaps in a new list and redraws
 * everything.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.CityInfo
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class CityListAdapter(context: Context, data: List<CityInfo>) : MultiItemTypeAdapter<CityInfo>(context, data){
    init {
        addItemViewDelegate(object : ItemViewDelegate<CityInfo>{
            override fun convert(holder: ViewHolder?, t: CityInfo?, position: Int) {
                updateView(holder, t, position)
            }

            override fun getItemViewLayoutId(): Int {
               return R.layout.item_province_city
            }

            override fun isForViewType(item: CityInfo?, position: Int): Boolean {
                return true
            }

        })
    }

    /**
     * Keeps the passed list itself, so later changes to it need another notify call to show up.
     */
    fun updateData(data: List<CityInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, cityInfo: CityInfo?, position: Int) {
        // Positions 0, 2, 4… get an opaque color and odd positions get fully transparent. Both
        // branches set a color because recycled rows keep whatever background they last had.
        if (position%2 == 0){
            holder?.itemView?.setBackgroundColor(Color.parseColor("#1C1A28"))
        }else{
            holder?.itemView?.setBackgroundColor(Color.parseColor("#00000000"))
        }
        // A null city, or a null item, leaves the text empty.
        holder?.getView<TextView>(R.id.tv_province_city_name)?.text = cityInfo?.city
    }
}
