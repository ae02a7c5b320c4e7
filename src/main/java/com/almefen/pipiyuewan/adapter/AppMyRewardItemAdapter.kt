/*
 * Binds a list of reward or privilege items for a RecyclerView, using one view delegate for every
 * row. Each row shows an image, a name, the days left, a label chosen from groupId and a toggle
 * button. Tapping the button sends setPrivilegeUse with the negated useStatus. Only a 200 reply
 * flips the item's flag in place and redraws the list, so the button's text and background always
 * follow the confirmed state. updateData swaps in a new backing list.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.MyRewardItemInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

class AppMyRewardItemAdapter(context: Context?, data: List<MyRewardItemInfo>) : MultiItemTypeAdapter<MyRewardItemInfo>(context, data) {

    fun updateData(data: List<MyRewardItemInfo>) {
        // mDatas now refers to the caller's list, so later changes to that list show on the next
        // redraw.
        mDatas = data
        notifyDataSetChanged()
    }

    init {

        addItemViewDelegate(object : ItemViewDelegate<MyRewardItemInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_my_reward
            }

            override fun isForViewType(item: MyRewardItemInfo?, position: Int): Boolean {
                // Always true, so this single delegate renders every item.
                return true
            }

            override fun convert(holder: ViewHolder?, info: MyRewardItemInfo?, position: Int) {
                ImageUtil.loadImage(mContext, info?.img, -1, holder?.getView<ImageView>(R.id.iv_my_reward_img))
                holder?.getView<TextView>(R.id.tv_my_reward_name)?.text = info?.name
                holder?.getView<TextView>(R.id.tv_my_reward_effect_time)?.text = info?.leftDays.toString() + "天"

                // The default label covers a null item and any groupId not listed below, including
                // 1. Values 2 through 7 each pick their own label.
                var tagName = "座駕"
                when (info?.groupId) {
                    2 -> {
                        tagName = "勳章"
                    }
                    3 -> {
                        tagName = "入場銘牌"
                    }
                    4 -> {
                        tagName = "光圈"
                    }
                    5 -> {
                        tagName = "公屏銘牌"
                    }
                    6 -> {
                        tagName = "金色昵稱"
                    }
                    7 -> {
                        tagName = "麥位"
                    }
                }

                holder?.getView<TextView>(R.id.tv_my_reward_tag)?.text = tagName

                val setOrCancelButton = holder?.getView<TextView>(R.id.tv_my_reward_set_or_cancel_button)
                // A true useStatus gives the cancel-styled button. A false status or a null item
                // gives the use-styled one.
                if (info != null && info.useStatus) {
                    setOrCancelButton?.text = "取消"
                    setOrCancelButton?.setBackgroundResource(R.drawable.bg_my_reward_button_cancel)
                } else {
                    setOrCancelButton?.text = "使用"
                    setOrCancelButton?.setBackgroundResource(R.drawable.bg_my_reward_button_set)
                }
                // A new listener is set on every bind and replaces the old one, so a recycled view
                // always acts on the item currently bound to it.
                setOrCancelButton?.setOnClickListener {
                    if (info != null) {
                        // The requested state is the opposite of the current flag. The local flag
                        // only changes after the server confirms.
                        UserService.setPrivilegeUse(info.pid, !info.useStatus, object : RestRequestCallback {
                            override fun onFailure(e: IOException?) {
                                Logger.e("setPrivilegeUse onFailure", e)
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                // getIntValue reads the code as an int. When the request fails,
                                // the only action is a log entry, and the button stays unchanged.
                                if (responseBody?.getIntValue("code") == 200) {
                                    info.useStatus = !info.useStatus
                                    // All rows are rebound, so this row's button picks up the
                                    // flipped flag.
                                    notifyDataSetChanged()
                                }
                            }
                        })
                    }
                }
            }
        })
    }
}
