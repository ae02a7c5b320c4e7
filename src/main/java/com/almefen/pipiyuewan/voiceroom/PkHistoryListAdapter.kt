/*
 * Renders a list of past PK records, with one row per record showing the PK type, both groups'
 * scores, the first user's nick on each side, the start time and a win, lose or draw icon per
 * group. Each row's restart button gathers both groups' uids and asks RoomService to start a new
 * PK in the current room with the same type and duration. When VoiceRoomCore.cachePkInfo is
 * already set, the request waits for the user to confirm in an ok/cancel dialog. The outcome is
 * reported through a toast, or through the log when the request fails.
 */
package com.almefen.pipiyuewan.voiceroom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSONObject
import com.orhanobut.logger.Logger
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomPkInfo
import com.almefen.pipiyuewan.remote.RestRequestCallback
import com.almefen.pipiyuewan.remote.RoomService
import com.almefen.pipiyuewan.util.CommonToast
import com.almefen.pipiyuewan.util.TimeUtils
import com.almefen.pipiyuewan.widgt.CommonOkCancelDialog

import java.io.IOException

/**
 * Rows come from the list handed to AbstractListAdapter, and each row is bound from the entry at
 * its adapter position.
 */
class PkHistoryListAdapter(context: Context, data: List<VoiceRoomPkInfo>) : AbstractListAdapter<VoiceRoomPkInfo>(context, data) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): PkHistoryViewHolder {
        return PkHistoryViewHolder(LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_pk_history, viewGroup, false))
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<VoiceRoomPkInfo>?, position: Int) {
        // Only rows built by createCustomViewHolder are filled in, so any other holder type is
        // left untouched.
        if (holder is PkHistoryViewHolder) {
            holder.updateView(list[position])
        }
    }

    class PkHistoryViewHolder(itemView: View) : ItemViewHolder<VoiceRoomPkInfo>(itemView) {

        fun updateView(pkInfo: VoiceRoomPkInfo) {
            // Type 1 selects one label, and every other type value falls through to the second
            // label.
            itemView.findViewById<TextView?>(R.id.tv_pk_type)?.text = if (pkInfo.type == 1) "按用戶數量PK" else "按鑽石價值PK"
            itemView.findViewById<TextView?>(R.id.tv_group_a_score)?.text = pkInfo.groupAScore.toString()
            itemView.findViewById<TextView?>(R.id.tv_group_b_score)?.text = pkInfo.groupBScore.toString()
            itemView.findViewById<TextView?>(R.id.tv_group_a_name)?.text = pkInfo.groupAUsers[0].nick
            itemView.findViewById<TextView?>(R.id.tv_group_b_name)?.text = pkInfo.groupBUsers[0].nick
            itemView.findViewById<TextView?>(R.id.tv_pk_start_time)?.text = TimeUtils.getFormatTimeString(pkInfo.startTime, "year-mon-day hour:min")

            // The defaults assume group A won. For example, scores 5 vs 3 keep these icons, 3 vs 3
            // gives both groups the draw icon, and 2 vs 5 swaps them. The <= test below runs only
            // after equality is ruled out, so it acts as a strict less-than.
            var groupAResult = R.drawable.icon_pk_history_result_success
            var groupBResult = R.drawable.icon_pk_history_result_fail
            if (pkInfo.groupAScore == pkInfo.groupBScore) {
                groupAResult = R.drawable.icon_pk_history_result_draw
                groupBResult = groupAResult
            } else if (pkInfo.groupAScore <= pkInfo.groupBScore) {
                groupAResult = R.drawable.icon_pk_history_result_fail
                groupBResult = R.drawable.icon_pk_history_result_success
            }

            itemView.findViewById<ImageView?>(R.id.iv_group_a_result)?.setImageResource(groupAResult)
            itemView.findViewById<ImageView?>(R.id.iv_group_b_result)?.setImageResource(groupBResult)

            itemView.findViewById<TextView?>(R.id.tv_restart_pk_button)?.setOnClickListener {
                // Every uid is followed by a comma, so uids 7 and 9 build "7,9," and the trailing
                // comma is cut off before sending.
                var groupAUids = ""
                pkInfo.groupAUsers.forEach {
                    groupAUids += (it.uid.toString() + ",")
                }
                var groupBUids = ""
                pkInfo.groupBUsers.forEach {
                    groupBUids += (it.uid.toString() + ",")
                }

                // If a PK is already cached, the request is sent only after the dialog's confirm
                // button. Nothing is sent when the row's context is not a UmengBaseActivity, since
                // the dialog needs its fragment manager.
                if (VoiceRoomCore.cachePkInfo != null) {
                    val context = itemView.context
                    if (context is UmengBaseActivity) {
                        CommonOkCancelDialog.show(context, context.supportFragmentManager, "", "是否覆蓋當前投票?", "取消", "確定", object: CommonOkCancelDialog.OkCancelListener {
                            override fun onOk() {
                                sendStartPkRequest(pkInfo, groupAUids, groupBUids)
                            }

                            override fun onCancel() {
                            }
                        })
                    }
                } else {
                    sendStartPkRequest(pkInfo, groupAUids, groupBUids)
                }
            }
        }

        /**
         * The new PK reuses the old record's type and seconds but is started in
         * VoiceRoomCore.currentRoomId, not in the room the record came from.
         */
        private fun sendStartPkRequest(pkInfo: VoiceRoomPkInfo, groupAUids: String, groupBUids: String) {
            // Each uid list ends with a trailing comma, which is dropped here
            RoomService.startPk(VoiceRoomCore.currentRoomId, pkInfo.type, pkInfo.seconds, groupAUids.substring(0, groupAUids.length - 1), groupBUids.substring(0, groupBUids.length - 1), object : RestRequestCallback {
                override fun onFailure(e: IOException?) {
                    Logger.e("startPk onFailure", e)
                }

                override fun onSuccess(response: JSONObject?) {
                    Logger.json(response?.toJSONString())
                    // Only a response whose code is 200 counts as success. Any other response
                    // shows the server's desc field.
                    if (response != null && response.getIntValue("code") == 200) {
                        CommonToast.show("開啟PK成功")
                    } else {
                        CommonToast.show(response?.getString("desc"))
                    }
                }
            })
        }
    }
}
