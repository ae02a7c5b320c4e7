/*
 * Lists room users who can be picked as gift recipients, with the first position drawn as the
 * host. Selection is held in each VoiceRoomUserInfo's isSelect flag. Row clicks toggle it,
 * isAllSelected and setSelectUid set it in bulk, and getAuthorUids reads it back. Every change
 * redraws the whole list.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomUserInfo
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.widgt.CircleImageView

class GiftAuthorAdapter(
    val context: Context?,
    val onItemClickListener: (authorInfo: VoiceRoomUserInfo) -> Unit
) : RecyclerView.Adapter<GiftAuthorAdapter.ViewHolder>() {

    val dataList = ArrayList<VoiceRoomUserInfo>()

    /**
     * Replaces the contents rather than appending. It keeps the same user objects, so isSelect
     * changes made here are seen by whoever holds them.
     */
    fun addData(infoList: ArrayList<VoiceRoomUserInfo>) {
        dataList.clear()
        dataList.addAll(infoList)
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemContainer: View? = itemView.findViewById(R.id.room_author_root)
        var authorImage: CircleImageView? = itemView.findViewById(R.id.room_author_img)
        var authorBg: View? = itemView.findViewById(R.id.bg_author_view)
        var authorSelectNum: TextView? = itemView.findViewById(R.id.author_select_num)
        var authorRoomHost: ImageView? = itemView.findViewById(R.id.author_room_host)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_author_select, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (dataList.size > position) {
            val userInfo = dataList[position]
            ImageUtil.loadImage(context, userInfo.avatar, R.mipmap.default_avatar, holder.authorImage)
            // Position 0 shows the host badge instead of the numbered background, whatever that
            // user's data.
            if(position == 0){
                holder.authorBg?.visibility = View.GONE
                holder.authorRoomHost?.visibility = View.VISIBLE
            }else{
                holder.authorBg?.visibility = View.VISIBLE
                holder.authorRoomHost?.visibility = View.GONE
            }
            // Other rows show their position, for example "3" for the fourth row. Row 0's number
            // text is not set here.
            if(position > 0){
                holder.authorSelectNum?.text = "$position"
            }

            // isSelect picks both the background drawable and the host badge image. Only the one
            // made visible above is seen.
            if (userInfo.isSelect) {
                holder.authorBg?.setBackgroundResource(R.drawable.bg_author_selected)
                holder.authorRoomHost?.setImageResource(R.drawable.gift_room_host)
            } else {
                holder.authorBg?.setBackgroundResource(R.drawable.bg_author_select)
                holder.authorRoomHost?.setImageResource(R.drawable.gift_room_host_nor)
            }

            holder.itemContainer?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Toggles the flag before the callback, so the callback receives the user with
                    // the new state.
                    userInfo.isSelect = !userInfo.isSelect
                    onItemClickListener.invoke(userInfo)
                    notifyDataSetChanged()
                }
            })
        }
    }
    fun getAuthorUids():ArrayList<Long>{
        val uids = ArrayList<Long>()
        // Collects uids in list order. For example, if rows 0 and 2 are selected, the result is
        // [uid0, uid2].
        dataList.map {
            if(it.isSelect){
                uids.add(it.uid)
            }
        }
        return uids
    }
    fun isAllSelected(isAllSelect:Boolean){
        // true selects every user and false clears them all.
        dataList.map {
            it.isSelect = isAllSelect
        }
        notifyDataSetChanged()
    }
    fun setSelectUid(authorUid:Long){
        // Leaves only the matching uid selected. If no user has that uid, every user ends up
        // unselected.
        dataList.map {
            it.isSelect = it.uid == authorUid
        }
        notifyDataSetChanged()
    }
}
