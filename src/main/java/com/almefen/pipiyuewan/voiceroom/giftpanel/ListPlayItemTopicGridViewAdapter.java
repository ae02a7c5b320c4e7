/*
 * Shows one page of a shared gift list in a grid cell layout. Each instance covers the slice
 * starting at mIndex * mPagerSize and adds that offset to every local position. A cell shows icon,
 * name, price with a diamond or gold icon, and a count for package gifts. The cell whose giftId
 * equals selectedGiftId gets the selected background. A click stores the gift id and reports it
 * with its package flag to the listener. Other pages, and this page's backgrounds, refresh only
 * when setSelectedGiftId is called.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftInfo;
import com.almefen.pipiyuewan.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class ListPlayItemTopicGridViewAdapter extends BaseAdapter {

    private static final String TAG = ListPlayItemTopicGridViewAdapter.class.getSimpleName();

    private Context context;

    private List<VoiceRoomGiftInfo> listData;

    private LayoutInflater inflater;
    private int mIndex;
    private int mPagerSize;

    private HashMap<Integer, String> dataMap = new HashMap<>();
    private OnItemClickListener onItemClickListener;

    private long selectedGiftId = -1; //选中礼物id

    /**
     * listData is kept by reference, so every page adapter built from the same list sees the same
     * items. mIndex is the zero-based page and mPSize the items per page.
     */
    public ListPlayItemTopicGridViewAdapter(Context context, List<VoiceRoomGiftInfo> listData, int mIndex, int mPSize) {
        this.context = context;
        this.listData = listData;
        this.mIndex = mIndex;
        this.mPagerSize = mPSize;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Pages before the last return a full mPagerSize, and the last page returns the remainder.
     */
    @Override
    public int getCount() {
        // 如果每页有10个Item，当前页面在第2页(从0开始)，总共有26个Item, 则应该返回6
        return listData.size() <= (mIndex + 1) * mPagerSize ? (listData.size() - mIndex * mPagerSize) : mPagerSize;
    }

    @Override
    public Object getItem(int position) {
        // With 8 per page, position 3 on page 2 maps to list index 3 + 2 * 8 = 19.
        return listData.get(position + mIndex * mPagerSize);
    }

    @Override
    public long getItemId(int position) {
        return (position + mIndex * mPagerSize);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A fresh cell caches its child views in a ViewHolder set as the tag. A recycled cell
        // reads that tag back, so it must come from this same layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_voice_room_gift_cell_new, parent, false);
            holder = new ViewHolder();
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
            holder.giftPriceIcon = (ImageView) convertView.findViewById(R.id.iv_gift_price_icon);
            holder.giftPrice = (TextView) convertView.findViewById(R.id.tv_gift_price);
            holder.giftCount = (TextView) convertView.findViewById(R.id.tv_gift_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 重新确定position的位置
        int realPosition = position + mIndex * mPagerSize;
        final VoiceRoomGiftInfo giftInfo = listData.get(realPosition);

        ImageUtil.loadImage(context, giftInfo.getImage(), 0, holder.giftIcon);
        holder.giftName.setText(giftInfo.getName());
        holder.giftPrice.setText(String.valueOf(giftInfo.getPrice()));
        // Magic gifts always show the diamond icon. Others show diamond for type 1 and gold for
        // every other type.
        if (giftInfo.isMagic) {
            holder.giftPriceIcon.setImageResource(R.drawable.icon_balance_diamond);
        } else {
            holder.giftPriceIcon.setImageResource(giftInfo.type == 1 ? R.drawable.icon_balance_diamond : R.drawable.icon_balance_gold_icon);
        }
        holder.giftCount.setText("X" + giftInfo.giftCount);
        // The count view is shown for package gifts and hidden otherwise, since cells are recycled.
        if (giftInfo.isPackage()) {
            holder.giftCount.setVisibility(View.VISIBLE);
        } else {
            holder.giftCount.setVisibility(View.GONE);
        }
        // Both branches set a background because a recycled cell may still carry another gift's
        // selection.
        if (selectedGiftId == giftInfo.giftId) {
            convertView.setBackgroundResource(R.drawable.gift_item_select_bg);
        } else {
            convertView.setBackgroundResource(R.drawable.gift_item_unselect_bg);
        }

        // A new listener is set on each bind and captures this cell's gift, so a recycled view
        // reports the gift it now shows. The click does not call notifyDataSetChanged, so
        // highlights change only through setSelectedGiftId.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedGiftId = giftInfo.giftId;
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(selectedGiftId, giftInfo.isPackage);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(long giftId, boolean isBagGift);
    }

    /**
     * Rebinds the visible cells so the highlight moves to the given id.
     */
    public void setSelectedGiftId(long selectedGiftId) {
        this.selectedGiftId = selectedGiftId;
        notifyDataSetChanged();
    }

    public String getCurrentDataInfo(int position) {
        return dataMap.get(position);
    }

    /**
     * Cached child views of one cell, stored as the cell's tag.
     */
    class ViewHolder {
        private ImageView giftIcon;
        private TextView giftName;
        private TextView giftCount;
        private ImageView giftPriceIcon;
        private TextView giftPrice;
    }
}
