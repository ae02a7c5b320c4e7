/*
 * Binds medal entries to a single row layout, loading each medal's image into an ImageView and its
 * name into a TextView. Every item matches the one delegate, and updateData replaces the list and
 * rebinds all rows.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.UserMedalInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class UserMedalListAdapter(context: Context?, data: List<UserMedalInfo?>) : MultiItemTypeAdapter<UserMedalInfo?>(context, data) {
    /**
     * Unlike the constructor, this accepts a nullable list.
     */
    fun updateData(data: List<UserMedalInfo?>?) {
        mDatas = data
        notifyDataSetChanged()
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<UserMedalInfo?> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_user_medal
            }

            override fun isForViewType(item: UserMedalInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: UserMedalInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    private fun updateView(holder: ViewHolder?, medalInfo: UserMedalInfo?, position: Int) {
        // The null-safe calls mean a missing holder or medal passes null through to
        // ImageUtil.loadImage rather than skipping the call.
        ImageUtil.loadImage(mContext, medalInfo?.img, -1, holder?.getView<ImageView>(R.id.iv_medal_img))
        holder?.getView<TextView>(R.id.tv_medal_name)?.text = medalInfo?.name
    }
}
