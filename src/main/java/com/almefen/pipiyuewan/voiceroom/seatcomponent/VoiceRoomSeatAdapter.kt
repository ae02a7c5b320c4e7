/*
 * Binds a list of RoomSeatInfo to a RecyclerView through one item delegate that inflates
 * item_voice_room_seat for every row and passes each row's data to its RoomSeatView.
 */
package com.almefen.pipiyuewan.voiceroom.seatcomponent

import android.content.Context

import com.almefen.pipiyuewan.R
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class VoiceRoomSeatAdapter(context: Context?, datas: MutableList<RoomSeatInfo>?)
    : MultiItemTypeAdapter<RoomSeatInfo>(context, datas){

    init {
        addItemViewDelegate(object :ItemViewDelegate<RoomSeatInfo>{
            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_seat
            }

            // Returns true for every item, so this one delegate handles all positions.
            override fun isForViewType(item: RoomSeatInfo?, position: Int): Boolean {
                return true
            }

            override fun convert(holder: ViewHolder?, t: RoomSeatInfo?, position: Int) {
                // The third argument is true only for the last entry of datas; with four seats,
                // position 3 gets true and positions 0 to 2 get false.
                if (holder?.convertView is RoomSeatView) {
                    (holder.itemView as RoomSeatView).updateRoomSeatInfo(position, t, position == this@VoiceRoomSeatAdapter.datas.size - 1)
                }
            }
        })
    }
}
