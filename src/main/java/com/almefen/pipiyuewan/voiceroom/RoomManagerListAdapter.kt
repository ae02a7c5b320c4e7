/*
 * Lists a room's managers, one row each, and lets the user remove a manager or extend their term
 * by one hour. The single delegate registered in init accepts every item, so convert hands each
 * row to updateView, which fills in the avatar, nickname and remaining time and wires up both
 * buttons. Each button opens a confirmation dialog. On OK, a RoomService call runs for the current
 * room. Only a reply whose code is 200 changes local state, by removing the entry or raising its
 * leftTime, before notifyDataSetChanged redraws the list. Any other reply shows the server's desc
 * text in a toast.
 */
package com.almefen.pipiyuewan.voiceroom

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomManagerInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.io.IOException

class RoomManagerListAdapter(context: Context, data: List<VoiceRoomManagerInfo>) :
    MultiItemTypeAdapter<VoiceRoomManagerInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomManagerInfo> {
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_manager_list
            }

            // Returning true for every item and position makes every row use the manager-list
            // layout.
            override fun isForViewType(item: VoiceRoomManagerInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: VoiceRoomManagerInfo?, position: Int) {
                updateView(holder, t)
            }

        })
    }
    /**
     * The list reference is replaced, not copied into, so later removals act on the list passed
     * here, and the whole list is redrawn.
     */
    fun setNewData(data: List<VoiceRoomManagerInfo>) {
        this.mDatas = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun updateView(holder: ViewHolder?, managerInfo: VoiceRoomManagerInfo?) {

        ImageUtil.loadImage(mContext, managerInfo?.userAvatar, R.mipmap.default_avatar, holder?.getView(R.id.iv_user_avatar))
        holder?.getView<TextView>(R.id.tv_user_nick)?.text = managerInfo?.userNick
        // leftTime is divided by 1000, so it is held in milliseconds: 5,400,000 becomes 5400
        // seconds for secToTime. After the !! the compiler treats managerInfo as non-null, which
        // is why the click lambdas below use it without ?.
        holder?.getView<TextView>(R.id.tv_user_left_manager_time)?.text = "管理時長：" + TimeUtils.secToTime((managerInfo!!.leftTime / 1000).toInt())

        holder?.getView<View>(R.id.tv_remove_manager_button)?.setOnClickListener {
            // The adapter's context is cast to the base activity to reach its fragment manager, so
            // the adapter must be built with that activity as its context.
            CommonOkCancelDialog.show(mContext as UmengBaseActivity,
                (mContext as UmengBaseActivity).supportFragmentManager,"","確定移除${managerInfo.userNick}的管理員權限?",
                "取消", "確定", object :CommonOkCancelDialog.OkCancelListener{
                    override fun onOk() {

                        // The room id is read from VoiceRoomCore when OK is pressed, not when the
                        // row was bound.
                        RoomService.removeManager(VoiceRoomCore.currentRoomId, managerInfo.uid, object : RestRequestCallback{
                            override fun onFailure(e: IOException?) {
                                Logger.e("removeManager onFailure",e)
                                CommonToast.show("服務器異常，移除管理員權限失敗")
                            }

                            override fun onSuccess(responseBody: JSONObject?) {
                                Logger.json(responseBody?.toJSONString())
                                if(responseBody !=null && responseBody.getIntValue("code") == 200) {
                                    CommonToast.show("已將${managerInfo.userNick}從管理員列表中移除")
                                    // The row is dropped from the shared backing list by object
                                    // equality, and the full refresh shifts the rows below it up.
                                    mDatas.remove(managerInfo)
                                    notifyDataSetChanged()
                                }else {
                                    CommonToast.show(responseBody?.getString("desc"))
                                }
                            }

                        })

                    }

                    override fun onCancel() {

                    }

                })
        }
        holder?.getView<View>(R.id.tv_add_manager_time_button)?.setOnClickListener {
            CommonOkCancelDialog.show(mContext as UmengBaseActivity,
                (mContext as UmengBaseActivity).supportFragmentManager, "", "確定給${managerInfo.userNick}增加1小時管理權限?",
                "取消", "確定", object : CommonOkCancelDialog.OkCancelListener {
                    override fun onOk() {
                        RoomService.addManagerTime(
                            VoiceRoomCore.currentRoomId,
                            managerInfo.uid,
                            60 * 60,
                            object : RestRequestCallback {
                                override fun onFailure(e: IOException?) {
                                    Logger.e("removeManager onFailure", e)
                                    CommonToast.show("服務器異常，增加管理時長失敗")
                                }

                                override fun onSuccess(responseBody: JSONObject?) {
                                    Logger.json(responseBody?.toJSONString())
                                    if (responseBody != null && responseBody.getIntValue("code") == 200) {

                                        CommonToast.show("已將${managerInfo.userNick}管理時長增加1小時")
                                        // The row shows the new term without refetching: for
                                        // example, 5,400,000 ms plus 3,600,000 gives 9,000,000,
                                        // shown as 9000 seconds.
                                        managerInfo.leftTime = managerInfo.leftTime + 60 * 60 * 1000 // 在当前基础上增加1小时
                                        notifyDataSetChanged()
                                    } else {
                                        CommonToast.show(responseBody?.getString("desc"))
                                    }
                                }

                            })
                    }

                    override fun onCancel() {

                    }

                })

        }
    }

}
