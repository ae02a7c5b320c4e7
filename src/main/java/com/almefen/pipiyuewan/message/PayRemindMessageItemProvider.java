/*
 * Draws a PayRemindMessage as the price card (item_chat_vactor_info): the other side's avatar, the
 * text, the order cost and a pay tip.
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
 * The tag binds this provider to PayRemindMessage content; the chat list builds a row with newView
 * and fills it with bindView, and the two flags set in the tag drop the sender portrait and centre
 * the card.
 */
@ProviderTag(messageContent = PayRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class PayRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<PayRemindMessage> {

    @Override
    public void bindView(View v, int position, PayRemindMessage data, UIMessage message) {
        // The holder is the one newView stored with setTag, so bindView only works on views that
        // newView created.
        ViewHolder holder = (ViewHolder) v.getTag();
        // A null or empty avatar skips the image load; both branches set an image, so a reused row
        // never keeps the avatar of the message it showed before.
        if (!TextUtils.isEmpty(data.getAvatar())) {
            ImageUtil.loadImageWithRoundedCorners(v.getContext(), data.getAvatar(), R.drawable.image_place_hoder_round,
                    holder.avatar, false);
        } else {
            holder.avatar.setImageResource(R.drawable.image_place_hoder_round);
        }
        holder.msg.setText(data.getMsg());
        // e.g. 30.0 shows as "30", 12.5 as "12.5"
        holder.price.setText(new DecimalFormat("0.##").format(data.getCost()));
        // The pay tip is a fixed text, whatever the message holds.
        holder.payTips.setText("去支付");
    }

    @Override
    public Spannable getContentSummary(PayRemindMessage data) {
        // The conversation-list summary is the same fixed text for every pay reminder; the message
        // fields are not used.
        return new SpannableString("訂單支付提醒");
    }

    /**
     * Taps on the card do nothing.
     */
    @Override
    public void onItemClick(View v, int position, PayRemindMessage content, UIMessage message) {
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflating with a null parent means the root layout params from the XML are not applied
        // at inflate time.
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = v.findViewById(R.id.avatar);
        holder.msg = v.findViewById(R.id.msg);
        holder.price = v.findViewById(R.id.price);
        // the cost has no unit here
        v.findViewById(R.id.price_unit).setVisibility(View.GONE);
        holder.payTips = v.findViewById(R.id.pay_tips);
        // Storing the holder as the tag lets bindView reach the four views without a findViewById
        // on every bind.
        v.setTag(holder);
        return v;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView msg;
        TextView price;
        TextView payTips;
    }
}
