/*
 * Shows the user's invited users, one row each, with a running index, avatar, nickname, days left
 * and commission share. Rows are bound inline in the single delegate's convert. updateData
 * replaces the list and redraws all rows.
 */
package com.almefen.pipiyuewan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.MyInviteUserInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class MyInviteUserListAdapter(context: Context, data: List<MyInviteUserInfo>) : MultiItemTypeAdapter<MyInviteUserInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<MyInviteUserInfo> {
            @SuppressLint("SetTextI18n")
            override fun convert(holder: ViewHolder?, t: MyInviteUserInfo?, position: Int) {
                // The adapter position is zero-based, so the first row shows 1, and position 4
                // shows 5.
                holder?.getView<TextView>(R.id.tv_index)?.text = "${position+1}"
                // Falls back to the default avatar image when the avatar is missing or fails to
                // load, as far as ImageUtil honours that argument.
                ImageUtil.loadImage(holder?.itemView?.context, t?.avatar, R.mipmap.default_avatar, holder?.getView(R.id.iv_invite_user_logo))
                holder?.getView<TextView>(R.id.tv_invite_user_nick)?.text = t?.nick
                // A null item or a null leftDays is formatted as the text "null" inside the label,
                // not as a blank.
                holder?.getView<TextView>(R.id.tv_invite_left_time)?.text = "剩餘${t?.leftDays}天"
                holder?.getView<TextView>(R.id.tv_royalty_value)?.text = "分成：${t?.commision}"

            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_my_invite_user
            }

            override fun isForViewType(item: MyInviteUserInfo?, position: Int): Boolean {
                return true
            }

        })
    }

    /**
     * Stores the given list itself rather than a copy, then redraws every row.
     */
    fun updateData(data: List<MyInviteUserInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }
}
