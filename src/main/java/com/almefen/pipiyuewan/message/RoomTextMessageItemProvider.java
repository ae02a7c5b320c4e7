/*
 * Shows a room text message as a single text row in the IM kit's list. newView inflates the room
 * text layout and keeps its TextView in a ViewHolder tag, and bindView fills it with the message
 * text after emoji processing. The conversation summary uses the same builder.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

@ProviderTag(messageContent = RoomTextMessage.class, showPortrait = false)
public class RoomTextMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomTextMessage> {


    @Override
    public void bindView(View view, int i, RoomTextMessage content, UIMessage uiMessage) {
        RoomTextMessageItemProvider.ViewHolder holder = (RoomTextMessageItemProvider.ViewHolder)view.getTag();
        // A fresh builder on each bind, so spans never carry over between recycled rows.
        SpannableStringBuilder builder = getSpannableString(content);
        holder.msg.setText(builder);
    }

    private SpannableStringBuilder getSpannableString(RoomTextMessage content){
        SpannableStringBuilder builder = new SpannableStringBuilder(content.getMsg());
        // Works on the builder in place, so the same object is returned with the kit's emoji
        // handling applied.
        AndroidEmoji.ensure(builder);
        return builder;
    }

    @Override
    public Spannable getContentSummary(RoomTextMessage content) {
        return getSpannableString(content);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, (ViewGroup)null);
        RoomTextMessageItemProvider.ViewHolder holder = new RoomTextMessageItemProvider.ViewHolder();
        holder.msg = (TextView)view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    /**
     * Tapping a text row does nothing.
     */
    @Override
    public void onItemClick(View view, int i, RoomTextMessage content, UIMessage message) {
    }

    private static class ViewHolder{
        TextView msg;
    }
}
