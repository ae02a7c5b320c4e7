/*
 * Draws a VactorCardMessage as the price card (item_chat_vactor_info): the vactor's avatar, intro
 * text, price and price unit; the card has no pay tip.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.text.DecimalFormat;

/**
 * Binds the provider to VactorCardMessage. Unlike the pay card it does not set centerInHorizontal,
 * and it also draws no portrait.
 */
@ProviderTag(messageContent = VactorCardMessage.class, showPortrait = false)
public class VactorCardMessageItemProvider extends IContainerItemProvider.MessageProvider<VactorCardMessage> {

    @Override
    public void bindView(View v, int position, VactorCardMessage data, UIMessage message) {
        // The holder is the one newView attached with setTag.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Both branches set an image, so a reused row cannot keep an earlier avatar; a null or
        // empty avatar gets the placeholder without loading.
        if (!TextUtils.isEmpty(data.getAvatar())) {
            ImageUtil.loadImageWithRoundedCorners(v.getContext(), data.getAvatar(), R.drawable.image_place_hoder_round,
                    holder.avatar, false);
        } else {
            holder.avatar.setImageResource(R.drawable.image_place_hoder_round);
        }
        holder.msg.setText(data.getMsg());
        // e.g. 30.0 shows as "30", 12.5 as "12.5"
        holder.price.setText(new DecimalFormat("0.##").format(data.getPrice()));
        // A null unit makes the TextView show empty text.
        holder.priceUnit.setText(data.getUnit());
    }

    @Override
    public Spannable getContentSummary(VactorCardMessage data) {
        // A null intro becomes an empty summary instead of being passed to SpannableString.
        return new SpannableString(data.getMsg() == null ? "" : data.getMsg());
    }

    @Override
    public void onItemClick(View v, int position, VactorCardMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The layout is shared with the pay card. Each provider hides the one view it does not
        // use: here it is pay_tips, there it is price_unit.
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = v.findViewById(R.id.avatar);
        holder.msg = v.findViewById(R.id.msg);
        holder.price = v.findViewById(R.id.price);
        holder.priceUnit = v.findViewById(R.id.price_unit);
        v.findViewById(R.id.pay_tips).setVisibility(View.GONE);
        // Storing the holder as the tag lets bindView skip findViewById.
        v.setTag(holder);
        return v;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView msg;
        TextView price;
        TextView priceUnit;
    }
}
