/*
 * Draws a VoiceRoomEntryMessage as a room chat line: the template with "$A" replaced by the nick,
 * shown in red. An empty template gives an empty line.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.StringUtil;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Binds the provider to VoiceRoomEntryMessage and drops the portrait, so the row is only the text
 * line.
 */
@ProviderTag(messageContent = VoiceRoomEntryMessage.class, showPortrait = false)
public class VoiceRoomEntryMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceRoomEntryMessage> {

    @Override
    public void bindView(View view, int position, VoiceRoomEntryMessage content, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Passing the view's context is what lets the nick be coloured; the summary path has none.
        holder.msg.setText(getSpannableString(view.getContext(), content));
    }

    @Override
    public Spannable getContentSummary(VoiceRoomEntryMessage content) {
        // no context: plain text without the colour
        return getSpannableString(null, content);
    }

    /**
     * For example the template "$A 進入了房間" with nick "Bob" gives "Bob 進入了房間" with 0..3 in red.
     */
    private SpannableStringBuilder getSpannableString(Context context, VoiceRoomEntryMessage content) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String template = content.getTemplate();
        if (StringUtil.isEmpty(template)) {
            return builder;
        }
        // A null nick is replaced by "" because String.replace does not accept a null replacement;
        // the span then has length 0.
        String nick = content.getNick() == null ? "" : content.getNick();
        // The index is taken before replacing, and the text before the first "$A" is unchanged by
        // replace, so the offset is still right afterwards. replace swaps every "$A" but only the
        // first one is coloured; for example "$A和$A" with nick "Bob" becomes "Bob和Bob" with only
        // 0..3 red.
        int start = template.indexOf("$A");
        builder.append(template.replace("$A", nick));
        // No "$A" in the template, or no context as in the summary, leaves the text uncoloured.
        if (start >= 0 && context != null) {
            // With INCLUSIVE_EXCLUSIVE, text inserted at the start of the span takes the colour
            // and text inserted at its end does not.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.room_text_red)),
                    start, start + nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflating with a null parent skips the root layout params declared in the XML.
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder holder = new ViewHolder();
        // The holder keeps the text view so bindView does not look it up again.
        holder.msg = view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, VoiceRoomEntryMessage content, UIMessage uiMessage) {
    }

    private static class ViewHolder {
        TextView msg;
    }
}
