/*
 * Adapter that shows the available mic decorations, each with an icon and a name, using a single
 * view type. When an item is tapped, the decoration is applied to the seat index most recently
 * passed to setCurrentEditSeatIndex. It then posts a SetEditMicDecorationInfoEvent with that seat
 * and item, and finally a CloseBottomExtensionAreaEvent. The caller must set the seat index before
 * any tap, because otherwise -1 is used.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomMicDecDetailInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.event.CloseBottomExtensionAreaEvent
import com.almefen.pipiyuewan.voiceroom.event.SetEditMicDecorationInfoEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

class MicDecorationAdapter(context: Context, data: List<VoiceRoomMicDecDetailInfo>)
    : MultiItemTypeAdapter<VoiceRoomMicDecDetailInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomMicDecDetailInfo> {
            override fun convert(holder: ViewHolder?, t: VoiceRoomMicDecDetailInfo?, position: Int) {
                updateView(holder, t)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_room_mic_decoration
            }

            override fun isForViewType(item: VoiceRoomMicDecDetailInfo?, position: Int): Boolean {
                // Every item uses the same layout.
                return true
            }
        })
    }

    /**
     * Defaults to -1 and is passed unchanged to VoiceRoomCore and to the event.
     */
    private var currentEditSeatIndex = -1

    fun setCurrentEditSeatIndex(index: Int) {
        currentEditSeatIndex = index
    }

    private fun updateView(holder: ViewHolder?, t: VoiceRoomMicDecDetailInfo?) {
        val imageView = holder?.getView<ImageView?>(R.id.iv_room_mic_decoration_icon)
        ImageUtil.loadImage(imageView?.context, t?.img, 0, imageView)
        val textView = holder?.getView<TextView?>(R.id.tv_mic_decoration_name)
        textView?.text = t?.name

        val item = holder?.itemView
        // The listener is replaced on every bind, so it holds the item currently bound to this
        // view. currentEditSeatIndex is read when the click happens, not when the item is bound.
        item?.setOnClickListener {
            // VoiceRoomCore is updated first; the event that follows carries the same seat index
            // and the whole item.
            VoiceRoomCore.setEditMicDecorationInfo(currentEditSeatIndex, t?.id!!)
            EventBus.getDefault().post(SetEditMicDecorationInfoEvent(currentEditSeatIndex, t))
            EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
        }
    }
}
