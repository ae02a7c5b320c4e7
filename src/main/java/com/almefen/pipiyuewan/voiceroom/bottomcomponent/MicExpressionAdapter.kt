/*
 * Adapter that lists the mic expressions, each with an icon and a name, using a single view type.
 * Tapping an item sends that expression's id through VoiceRoomCore and then posts a
 * CloseBottomExtensionAreaEvent. Sends are throttled to one every 5000 ms. The timestamp lives in
 * the companion object, so every instance of this adapter shares the same limit. updateData
 * replaces the list and redraws all rows.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicExpressionInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.event.CloseBottomExtensionAreaEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

class MicExpressionAdapter(context: Context, data: List<VoiceRoomMicExpressionInfo>) : MultiItemTypeAdapter<VoiceRoomMicExpressionInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomMicExpressionInfo> {
            override fun convert(holder: ViewHolder?, t: VoiceRoomMicExpressionInfo?, position: Int) {
                val iconImg = holder?.getView<ImageView>(R.id.iv_room_mic_expression_icon)
                ImageUtil.loadImage(iconImg?.context, t?.img, 0, iconImg)
                val nameText = holder?.getView<TextView?>(R.id.tv_room_mic_expression_name)
                nameText?.text = t?.name
                // The listener is attached to the convertView of the holder and is replaced each
                // time the row is bound.
                val item = holder?.convertView
                item?.setOnClickListener(
                        object: View.OnClickListener{
                            override fun onClick(view: View?) {
                                // 为防止快速点击,这里限制一下发送速率
                                if (System.currentTimeMillis() - lastSendTime < 5000) {
                                    // Ignored taps leave lastSendTime unchanged, so the 5000 ms
                                    // window is counted from the last successful send.
                                    return
                                }
                                // For example, if a send at 10000 ms is followed by taps at 13000
                                // ms and 15000 ms, the first tap gives 3000 < 5000 and is dropped,
                                // while the second gives 5000 and is sent, moving lastSendTime to
                                // 15000.
                                lastSendTime = System.currentTimeMillis()
                                // An item with no id, or a null item, sends 0.
                                VoiceRoomCore.sendMicExpression(t?.id ?: 0)
                                EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                            }

                        }
                )
            }

            override fun getItemViewLayoutId(): Int = R.layout.item_room_mic_expression

            override fun isForViewType(item: VoiceRoomMicExpressionInfo?, position: Int): Boolean = true

        })
    }

    /**
     * One timestamp shared across all instances for the life of the process. Its initial value of
     * 0 lets the first tap through.
     */
    companion object {
        @JvmStatic
        var lastSendTime = 0L
    }

    fun updateData(data: List<VoiceRoomMicExpressionInfo>) {
        // Holds the list the caller passes in, then redraws every row.
        mDatas = data
        notifyDataSetChanged()
    }
}
