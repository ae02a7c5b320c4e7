/*
 * A Rong IMKit provider that draws EvaluateRemindMessage items as centered cards without a
 * portrait. newView inflates item_chat_vactor_info and keeps its child views in a ViewHolder
 * stored as the view's tag. bindView reads that tag to fill in the avatar, fixed label texts and
 * the message, and then sets a blue background. A tap posts an Event.EvaluateEvent carrying the
 * order id on the default EventBus, and the conversation summary is always the same fixed text.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.event.Event;
import com.almefen.pipiyuewan.util.ImageUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import org.greenrobot.eventbus.EventBus;

@ProviderTag(messageContent = EvaluateRemindMessage.class, showPortrait = false, centerInHorizontal = true)
public class EvaluateRemindMessageItemProvider extends IContainerItemProvider.MessageProvider<EvaluateRemindMessage> {
    @Override
    public void bindView(View v, int position, EvaluateRemindMessage data, UIMessage message) {
        // The tag is set in newView, so every view passed here must come from newView or the
        // holder will be missing.
        ViewHolder holder = (ViewHolder) v.getTag();

        // 显示头像
        if (data != null && !TextUtils.isEmpty(data.getAvatar())) {
            ImageUtil.loadImageWithRoundedCorners(v.getContext(), data.getAvatar(), R.drawable.image_place_hoder_round,
                    holder.avatar, false);
        } else {
            // The placeholder is set explicitly so that a recycled view does not keep the avatar
            // of an earlier message.
            holder.avatar.setImageResource(R.drawable.image_place_hoder_round);
        }

        // The layout's price and tip slots are reused for fixed label text; the price unit is
        // blanked here and hidden in newView.
        holder.price.setText("評價");
        holder.priceUnit.setText("");
        holder.payTips.setText("求點贊");

        // An empty msg clears whatever text a recycled view showed before.
        if (data != null && !TextUtils.isEmpty(data.getMsg())) {
            holder.msg.setText(data.getMsg());
        } else {
            holder.msg.setText("");
        }

        holder.backgroundContainer.setBackgroundResource(R.color.logo_blue);
    }

    @Override
    public Spannable getContentSummary(EvaluateRemindMessage data) {
        // The same text is returned for every message; data is not read.
        return new SpannableString("訂單評價邀請");
    }

    @Override
    public void onItemClick(View v, int position, EvaluateRemindMessage content, UIMessage message) {
        // The order id is posted on the default EventBus; the code that subscribes to
        // EvaluateEvent decides what happens next.
        EventBus.getDefault().post(new Event.EvaluateEvent(content.getOrderId(), true));
    }

    @Override
    public void onItemLongClick(View v, int position, EvaluateRemindMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_chat_vactor_info, null);
        ViewHolder holder = new ViewHolder();
        holder.avatar = v.findViewById(R.id.avatar);
        holder.msg = v.findViewById(R.id.msg);
        holder.price = v.findViewById(R.id.price);
        holder.priceUnit = v.findViewById(R.id.price_unit);
        // Hidden once, when the view is created; bindView only clears its text.
        holder.priceUnit.setVisibility(View.GONE);
        holder.payTips = v.findViewById(R.id.pay_tips);

        holder.backgroundContainer = v.findViewById(R.id.background_container);

        v.setTag(holder);

        return v;
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView msg;
        TextView price;
        TextView priceUnit;
        TextView payTips;
        LinearLayout backgroundContainer;
    }
}
