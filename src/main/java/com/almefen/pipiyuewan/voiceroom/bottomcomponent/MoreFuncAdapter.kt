/*
 * Adapter that shows the "more functions" entries as an icon and a label taken from each FuncItem,
 * using one view type. It does not handle clicks. updateFuncList swaps in a new list and redraws
 * every row.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.voiceroom.bottomcomponent.bean.FuncItem
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MoreFuncAdapter(context: Context, data: MutableList<FuncItem>) : MultiItemTypeAdapter<FuncItem>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<FuncItem> {
            override fun convert(holder: ViewHolder?, t: FuncItem?, position: Int) {
                val icon = holder?.getView<ImageView?>(R.id.iv_more_func_icon)
                // A null item or a missing resource id passes 0.
                icon?.setImageResource(t?.funcImageResId ?: 0)
                val name = holder?.getView<TextView?>(R.id.iv_more_func_name)
                // The name view's id is iv_more_func_name, even though it is cast to TextView.
                name?.text = t?.funcName
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_more_func
            }

            override fun isForViewType(item: FuncItem?, position: Int): Boolean {
                return true
            }

        })
    }

    fun updateFuncList(data: MutableList<FuncItem>) {
        // Holds the list the caller passes in, then rebinds every visible row.
        mDatas = data
        notifyDataSetChanged()
    }
}
