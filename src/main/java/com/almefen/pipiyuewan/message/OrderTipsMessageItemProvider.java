/*
 * Draws an OrderTipsMessage as a centred line of tip text in the private chat; the tip text is also
 * the conversation-list summary.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * The row shows no portrait and is centred horizontally.
 */
@ProviderTag(messageContent = OrderTipsMessage.class, showPortrait = false, centerInHorizontal = true)
public class OrderTipsMessageItemProvider extends IContainerItemProvider.MessageProvider<OrderTipsMessage> {

    @Override
    public void bindView(View view, int position, OrderTipsMessage content, UIMessage uiMessage) {
        // Reuses the TextView found once in newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.msg.setText(content.getMsg());
    }

    @Override
    public Spannable getContentSummary(OrderTipsMessage content) {
        // A null tip gives an empty summary rather than a null one.
        return new SpannableString(content.getMsg() == null ? "" : content.getMsg());
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent, so the layout_ attributes of the layout's root are not
        // applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder holder = new ViewHolder();
        holder.msg = view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, OrderTipsMessage content, UIMessage uiMessage) {
    }

    /**
     * Caches the text view so bindView skips findViewById on every bind.
     */
    private static class ViewHolder {
        TextView msg;
    }
}
