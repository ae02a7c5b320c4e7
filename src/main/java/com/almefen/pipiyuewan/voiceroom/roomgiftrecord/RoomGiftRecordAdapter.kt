/*
 * Displays the room's gift-sending history as list rows. The adapter gets list storage and row
 * dispatch from AbstractListAdapter and inflates item_room_gift_record for each row. On bind it
 * passes the record at that position to the holder, which fills in the gift image, the sender and
 * receiver nicknames, the count and the send time.
 */
package com.almefen.pipiyuewan.voiceroom.roomgiftrecord

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.adapter.AbstractListAdapter
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftRecordInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.util.TimeUtils

class RoomGiftRecordAdapter(context: Context) :
        AbstractListAdapter<VoiceRoomGiftRecordInfo>(context, emptyList<VoiceRoomGiftRecordInfo>()) {

    override fun createCustomViewHolder(viewGroup: ViewGroup?): GiftRecordViewHolder {
        val itemView = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_room_gift_record, viewGroup, false)
        return GiftRecordViewHolder(itemView)
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<VoiceRoomGiftRecordInfo>?, position: Int) {
        // Only GiftRecordViewHolder rows are filled; any other holder type the base adapter
        // supplies passes through this when unbound.
        when (holder) {
            is GiftRecordViewHolder -> holder.updateView(list[position])
        }
    }

    class GiftRecordViewHolder(itemView: View) :
            ItemViewHolder<VoiceRoomGiftRecordInfo>(itemView) {

        @SuppressLint("SetTextI18n")
        fun updateView(recordInfo: VoiceRoomGiftRecordInfo) {
            ImageUtil.loadImage(rootView.context, recordInfo.gift?.image,
                    0, rootView.findViewById<ImageView>(R.id.iv_gift_avatar))
            rootView.findViewById<TextView>(R.id.tv_from_user_nick).text = recordInfo.fromUser?.nick
            rootView.findViewById<TextView>(R.id.tv_to_user_nick).text = recordInfo.toUser?.nick
            // The count is shown as the letter X followed by the amount, so 3 becomes X3; building
            // the text by concatenation is why SetTextI18n is suppressed above.
            rootView.findViewById<TextView>(R.id.tv_gift_count).text = "X" + recordInfo.amount
            rootView.findViewById<TextView>(R.id.tv_gift_send_time).text = TimeUtils.getPostTimeString(recordInfo.createTime)
        }

    }

}
