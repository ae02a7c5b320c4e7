/*
 * Shows store items in a list, one card per item, and lets the user exchange one for a privilege.
 * Each row gets its image, name, duration, price and a type label, and its exchange button opens a
 * confirm dialog. Confirming sends the exchange request. A success response shows a toast and
 * posts an ExchangePrivilegesSuccessEvent on the default EventBus, so any subscriber can react
 * without a reference to this adapter.
 */
package com.almefen.pipiyuewan.adapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.bean.AppStoreItemInfo
import com.almefen.pipiyuewan.event.ExchangePrivilegesSuccessEvent
import com.almefen.pipiyuewan.remote.AppShareService
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.io.IOException

import org.greenrobot.eventbus.EventBus

class AppStoreItemAdapter(context: Context?, data: List<AppStoreItemInfo>) : MultiItemTypeAdapter<AppStoreItemInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<AppStoreItemInfo> {
            override fun convert(holder: ViewHolder?, t: AppStoreItemInfo?, position: Int) {
                updateView(holder, t, position)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_app_store_product
            }


            // Every item matches, so this single delegate and its layout serve all rows.
            override fun isForViewType(item: AppStoreItemInfo?, position: Int): Boolean {
                return true
            }

        })
    }

    /**
     * Holds on to the given list itself rather than a copy, then redraws every row. Later changes
     * to that list show up only after another notify call.
     */
    fun updateData(data: List<AppStoreItemInfo>) {
        mDatas = data
        notifyDataSetChanged()
    }

    private fun updateView(holder: ViewHolder?, info: AppStoreItemInfo?, position: Int) {
        val context = holder?.itemView?.context
        // Passes -1 where MyInviteUserListAdapter passes a default avatar resource.
        ImageUtil.loadImage(context, info?.img, -1, holder?.getView(R.id.iv_store_product_img))
        holder?.apply {
            getView<TextView>(R.id.tv_store_product_name)?.text = info?.name
        }

        holder?.apply {
            getView<TextView>(R.id.tv_store_product_effect_time)?.text = "${info?.days}天"
        }

        holder?.apply {
            getView<TextView>(R.id.tv_store_product_price)?.text = info?.price?.toString()
        }

        // Maps groupId to the row's type label. Values 2 through 7 each have their own label. Any
        // other value, including a null item or a null groupId, falls through to the else label.
        val tag = when (info?.groupId) {
            2 -> "勛章"
            3 -> "入場銘牌"
            4 -> "光圈"
            5 -> "公屏銘牌"
            6 -> "金色昵稱"
            7 -> "麥位"
            else -> "座駕"
        }

        holder?.apply {
            getView<TextView>(R.id.tv_store_product_tag)?.text = tag
        }

        holder?.getView<View>(R.id.tv_store_product_exchange_button).apply {
            this?.setOnClickListener {
                // When clicked, the adapter's context must be an Activity that is also a
                // UmengBaseActivity, or these casts throw ClassCastException.
                val activity = mContext as Activity
                val fragmentManager = (mContext as UmengBaseActivity).supportFragmentManager
                CommonOkCancelDialog.show(activity, fragmentManager, "溫馨提示", "確認兌換${info?.name}，兌換後開始計算時間。", "取消", "兌換", object : CommonOkCancelDialog.OkCancelListener {
                    override fun onOk() {
                        // A null item or a null id sends 0 as the id.
                        AppShareService.exchangePrivileges(info?.id
                                ?: 0, object : RestRequestCallback {
                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                // Only a body whose "code" is 200 counts as success. Any other
                                // code, or a null body, shows the server's "desc" text instead.
                                if (responseBody?.getIntValue("code") == 200) {
                                    CommonToast.show("兌換成功")
                                    EventBus.getDefault().post(ExchangePrivilegesSuccessEvent())
                                } else {
                                    CommonToast.show(responseBody?.getString("desc"))
                                }
                            }

                            // A network failure is only logged. The user sees no message and no
                            // event is posted.
                            override fun onFailure(e: IOException?) {
                                Logger.e("exchangePrivileges onFailure", e)
                            }

                        })
                    }

                    override fun onCancel() {
                        // do nothing.
                    }

                })

            }
        }
    }
}
