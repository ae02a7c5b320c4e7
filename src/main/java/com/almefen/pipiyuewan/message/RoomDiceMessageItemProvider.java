/*
 * Renders RoomDiceMessage items in a conversation list. newView inflates a text row and caches its
 * TextView in a ViewHolder tag. bindView and getContentSummary both build their text through
 * getSpannableString. With a context, the nickname is coloured and the dice is drawn as an image,
 * while the summary passes a null context and so gets plain text only.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.component.UrlImageSpan;
import com.almefen.pipiyuewan.util.DigestUtil;
import com.almefen.pipiyuewan.util.FileUtil;
import com.almefen.pipiyuewan.util.StringUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * showPortrait = false hides the avatar beside these rows.
 */
@ProviderTag(messageContent = RoomDiceMessage.class,
        showPortrait = false)
public class RoomDiceMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomDiceMessage> {
    @Override
    public void bindView(View view, int i, RoomDiceMessage content, UIMessage uiMessage) {
        // The tag is the ViewHolder set in newView, so this view must have been created by
        // newView.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.msg.setText(getSpannableString(view.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(RoomDiceMessage roomGiftMessage) {
        return getSpannableString(null, roomGiftMessage);
    }

    /**
     * Returns an empty builder when the template is empty. Otherwise the first "$A" marks where
     * the nickname goes; every "$A" is replaced, but only the first occurrence is coloured. The
     * nickname must be non-null when the template holds "$A".
     */
    private SpannableStringBuilder getSpannableString(Context context, RoomDiceMessage roomDiceMessage) {
        String temp;
        String template = roomDiceMessage.getTemplate();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (!StringUtil.isEmpty(template)) {
            int start = template.indexOf("$A");

            List<Integer> fromRange = new ArrayList<>();
            if (start >= 0) {
                fromRange.add(start);
                fromRange.add(start + roomDiceMessage.getNick().length());
                template = template.replace("$A", roomDiceMessage.getNick());
            } else {
                // -1 marks that there is no nickname range to colour.
                fromRange.add(-1);
                fromRange.add(-1);
            }
            temp = template;

            spannableStringBuilder.append(temp);
            //设置昵称颜色
            if (fromRange.get(0) >= 0 && context != null) {
                ForegroundColorSpan fromForegroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red));
                spannableStringBuilder.setSpan(fromForegroundColorSpan, fromRange.get(0), fromRange.get(1), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            //截取之后的起始当前组装完成后的长度+一个空格
            int gifStart = spannableStringBuilder.length() + 1;
            // Trace with template "$A rolled" and nick "Tom": the text is "Tom rolled" (length 10)
            // and gifStart is 11. The appended 20 characters bring the length to 30, so the image
            // span covers 11 to 29, which is the placeholder word without its surrounding spaces.
            spannableStringBuilder.append(" :icon_radio_select ");
            if (context != null) {
                // A dice image already cached under the MD5 of the dice string is loaded from
                // disk; otherwise the dice string itself is handed to UrlImageSpan.
                File file = new File(FileUtil.getAppStorageLocalGiftPath() + DigestUtil.getMD5(roomDiceMessage.getDice()));
                ImageSpan imageSpan;
                if (file.exists())
                    imageSpan = new ImageSpan(context, Uri.fromFile(file), DynamicDrawableSpan.ALIGN_BASELINE);
                else
                    imageSpan = new UrlImageSpan(context, roomDiceMessage.getDice());
                spannableStringBuilder.setSpan(imageSpan, gifStart, spannableStringBuilder.length() - 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableStringBuilder;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder holder = new ViewHolder();
        holder.msg = view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int i, RoomDiceMessage roomGiftMessage, UIMessage uiMessage) {

    }

    /**
     * Holds the looked-up TextView so that bindView needs no findViewById call.
     */
    private static class ViewHolder {
        TextView msg;
    }
}
