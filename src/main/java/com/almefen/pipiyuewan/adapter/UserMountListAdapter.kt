/*
 * Lists mount entries with image, name and days left, plus a toggle button that appears only after
 * setIsMe(true). A tap sends the flipped status through UserService.setPrivilegeUse. On a response
 * whose code is 200, it flips the local useStatus and rebinds the list, so the button's label,
 * background and text color follow. Failures are only logged and leave the row unchanged.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.UserMountInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.UserService
import com.almefen.pipiyuewan.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.IOException

class UserMountListAdapter(content: Context?, data: List<UserMountInfo?>) : MultiItemTypeAdapter<UserMountInfo?>(content, data) {
    /**
     * Read at bind time, and setIsMe does not notify, so it must be set before rows bind or be
     * followed by a refresh.
     */
    private var isMe = false
    fun updateData(data: List<UserMountInfo?>?) {
        mDatas = data
        notifyDataSetChanged()
    }

    fun setIsMe(isMe: Boolean) {
        this.isMe = isMe
    }

    init {
        addItemViewDelegate(object : ItemViewDelegate<UserMountInfo?> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_user_mount_info
            }

            override fun isForViewType(item: UserMountInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: UserMountInfo?, position: Int) {
                updateView(holder, t, position)
            }
        })
    }

    private fun updateView(holder: ViewHolder?, mountInfo: UserMountInfo?, position: Int) {
        ImageUtil.loadImage(mContext, mountInfo?.img, -1, holder?.getView<ImageView>(R.id.iv_mount_img))
        holder?.getView<TextView>(R.id.tv_mount_name)?.text = mountInfo?.name
        holder?.getView<TextView>(R.id.tv_mount_leftdays)?.text = "${mountInfo?.leftDays}天"
        val btn = holder?.getView<TextView>(R.id.tv_mount_set_or_cancel_button)
        // The button is hidden here too, because a recycled row once bound visible must be set
        // back to GONE.
        btn?.visibility = if (isMe) View.VISIBLE else View.GONE
        if (isMe) {
            btn?.text = if (mountInfo?.useStatus == true) "取 消" else "使 用"
            btn?.setBackgroundResource(if (mountInfo?.useStatus == true) R.drawable.user_mount_button_bg_cancel else R.drawable.user_mount_button_bg_set)
            btn?.setTextColor(Color.parseColor(if (mountInfo?.useStatus == true) "#211F2C" else "#C700FE"))
            btn?.setOnClickListener {
                if (mountInfo != null) {
                    // The request carries the opposite of the current status; the local flag
                    // changes only after the server confirms.
                    UserService.setPrivilegeUse(mountInfo.pid, !mountInfo.useStatus, object : RestRequestCallback {
                        override fun onFailure(e: IOException?) {
                            Logger.e("setPrivilegeUse onFailure", e)
                        }

                        override fun onSuccess(responseBody: JSONObject?) {
                            Logger.json(responseBody?.toJSONString())
                            // Example: useStatus false, the tap sends true, and a 200 code sets it
                            // true so the rebind shows the cancel label; a null body or any other
                            // code keeps the old state.
                            if (responseBody != null && responseBody.getIntValue("code") == 200) {
                                mountInfo.useStatus = !mountInfo.useStatus
                                notifyDataSetChanged()
                            }
                        }
                    })
                }
            }
        }
    }
}
