/*
 * Binds room themes into rows that each show an icon and a name, except the theme matching the
 * cached room's themeId, which shows a fixed label instead. Tapping a row toggles the room theme:
 * it resets the id to 0 if that theme is current, otherwise sets the tapped theme's id, then posts
 * an event that closes the bottom extension area. updateData swaps the list and rebinds every row.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.VoiceRoomCore
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomThemeInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.event.CloseBottomExtensionAreaEvent
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.EventBus

class RoomThemeAdapter(context: Context, data: List<VoiceRoomThemeInfo>) :
        MultiItemTypeAdapter<VoiceRoomThemeInfo>(context, data) {
    init {
        addItemViewDelegate(object : ItemViewDelegate<VoiceRoomThemeInfo> {
            override fun getItemViewLayoutId() = R.layout.item_room_theme

            override fun convert(holder: ViewHolder?, t: VoiceRoomThemeInfo?, position: Int) {
                ImageUtil.loadImage(holder?.getView<ImageView>(R.id.iv_room_theme_icon)?.context, t?.img, 0,
                        holder?.getView(R.id.iv_room_theme_icon))
                holder?.getView<TextView>(R.id.tv_room_theme_name)?.let {
                    val cacheRoomInfo = VoiceRoomCore.getCacheRoomInfo()
                    // Both sides are nullable, so a missing cached room and a null item also count
                    // as the current theme.
                    val isCurrentTheme = cacheRoomInfo?.themeId == t?.id
                    it.text = if (isCurrentTheme) "\u95dc\u9589\u4e3b\u984c"
                    else t?.name
                }
                holder?.convertView?.setOnClickListener {
                    val cacheRoomInfo = VoiceRoomCore.getCacheRoomInfo()
                    // Recomputed at click time rather than captured at bind time, so it reflects
                    // any theme change made after the row was bound.
                    val isCurrentTheme = cacheRoomInfo?.themeId == t?.id
                    if (isCurrentTheme) {
                        VoiceRoomCore.setRoomThemeId(0)
                    } else {
                        // A null id falls back to 0, the same value used to clear the theme.
                        VoiceRoomCore.setRoomThemeId(t?.id ?: 0)
                    }
                    EventBus.getDefault().post(CloseBottomExtensionAreaEvent())
                }
            }

            // Every item matches this one delegate, so the adapter has a single view type.
            override fun isForViewType(item: VoiceRoomThemeInfo?, position: Int): Boolean {
                return true
            }

        })
    }

    fun updateData(data: List<VoiceRoomThemeInfo>) {
        mDatas = data
        // A full rebind also refreshes which row shows the current-theme label.
        notifyDataSetChanged()
    }
}
