/*
 * Binds gift or package items into a RecyclerView through two item delegates: a gift cell and an
 * empty placeholder. An item whose giftId is -1 is the placeholder, and every other item, null
 * included, gets the gift cell. updateGiftList swaps the whole backing list and redraws.
 * getSpanSize lets a grid widen a lone placeholder.
 */
package com.almefen.pipiyuewan.gift

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo
import com.almefen.pipiyuewan.util.FP
import com.almefen.pipiyuewan.util.ImageUtil
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 礼物列表的 adapter
 */
class GiftListAdapter(context: Context?, datas: MutableList<VoiceRoomGiftInfo>?): MultiItemTypeAdapter<VoiceRoomGiftInfo>(context, datas){
    companion object{
        private const val VIEW_TYPE_NORMAL = 101       //正常的礼物或商品

        //在背包界面，可能会有没有更多包裹的空白显示
        private const val VIEW_TYPE_EMPTY = 102
    }

    /**
     * The two isForViewType checks are exact complements, so every item matches exactly one
     * delegate. Changing one check without the other leaves items with no delegate or with two.
     */
    init{
        addItemViewDelegate(VIEW_TYPE_NORMAL, object : ItemViewDelegate<VoiceRoomGiftInfo>{
            override fun convert(holder: ViewHolder?, data: VoiceRoomGiftInfo?, position: Int) {
                convertNormalView(holder, data, position)
            }

            override fun isForViewType(item: VoiceRoomGiftInfo?, position: Int): Boolean {
                // A null item matches here, so convertNormalView can receive null data.
                return (item == null || item.giftId != -1L)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_voice_room_gift_cell
            }
        })
        addItemViewDelegate(VIEW_TYPE_EMPTY, object : ItemViewDelegate<VoiceRoomGiftInfo>{
            override fun convert(holder: ViewHolder?, data: VoiceRoomGiftInfo?, position: Int) {
                //do nothing
            }

            override fun isForViewType(item: VoiceRoomGiftInfo?, position: Int): Boolean {
                // Only a non-null item with giftId -1 gets the empty layout, and its convert does
                // no binding.
                return (item != null && item.giftId == -1L)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.layout_package_gift_empty
            }
        })
    }

    fun updateGiftList(data: List<VoiceRoomGiftInfo>){
        // Assigns the caller's list reference, so later changes to that same list object show
        // after the next redraw.
        mDatas = data
        notifyDataSetChanged()
    }

    private fun convertNormalView(holder: ViewHolder?, data: VoiceRoomGiftInfo?, position: Int) {
        // Stores the item on the cell view under voice_room_gift_info_tag, so code holding the
        // view can read the gift back.
        holder?.convertView?.setTag(R.id.voice_room_gift_info_tag, data)
        var icon_iv = holder?.getView<ImageView>(R.id.voice_room_gift_cell_icon);
        var prefix = holder?.convertView?.context
        ImageUtil.loadImage(prefix, data?.image, 0, icon_iv)
        var property_name = holder?.getView<TextView>(R.id.voice_room_gift_cell_name)
        property_name?.text = data?.name
        var price = holder?.getView<TextView>(R.id.voice_room_gift_cell_price)
        // If data is null, the string template produces the text "null".
        price?.text = "${data?.price}"
        var priceIcon = holder?.getView<ImageView>(R.id.voice_room_gift_cell_price_icon)
        // A type of 1 picks the diamond icon. Any other type, or a null item, picks the gold icon.
        priceIcon?.setImageResource(if(data?.type ==1) R.drawable.icon_balance_diamond else R.drawable.icon_balance_gold_icon)

        var packageNum = holder?.getView<TextView>(R.id.voice_room_gift_cell_package_num)
        // For example, a giftCount of 5 shows "X5".
        packageNum?.text = "X${data?.giftCount}"
        // The count view is shown for package gifts and hidden otherwise, since cells are recycled.
        if(data!!.isPackage && packageNum != null){
            packageNum.visibility = View.VISIBLE
        } else {
            packageNum?.visibility = View.GONE
        }
    }

    fun getSpanSize(position: Int): Int{
        // Example: a list holding only the placeholder gives 3 at position 0. A list of two gifts
        // gives 1 at every position, and an empty list gives 1.
        if((!FP.empty(mDatas)) && mDatas.size == 1 && position == 0 && mDatas[0].giftId == -1L){
            return 3
        }
        return 1
    }
}
