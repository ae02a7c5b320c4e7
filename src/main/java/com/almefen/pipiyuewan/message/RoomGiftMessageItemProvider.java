/*
 * Turns a room gift message into one styled chat line for the IM kit's message list. newView
 * inflates the row and keeps a ViewHolder in the view's tag, and bindView reads it back and sets
 * the text built by getSpannableString. That builder fills the template placeholders $A to $E and
 * records a start/end pair for each one, which shiftRanges moves as later replacements change
 * lengths. It then colors the sender and receiver names red, appends the gift icon and, for
 * repeated hits, adds an italic red counter. Without a Context only the filled text and the raw
 * icon marker come out, and that is what the conversation summary gets.
 */
package com.almefen.pipiyuewan.message;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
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
 * Room Gift 消息
 */

@ProviderTag(messageContent = RoomGiftMessage.class, showPortrait = false)
public class RoomGiftMessageItemProvider extends IContainerItemProvider.MessageProvider<RoomGiftMessage> {

    @Override
    public void bindView(View view, int position, RoomGiftMessage content, UIMessage uiMessage) {
        // The holder was attached in newView, so this cast relies on the view having been created
        // by this provider.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.msg.setText(getSpannableString(view.getContext(),content));
    }

    @Override
    public Spannable getContentSummary(RoomGiftMessage content) {
        // No Context is passed, so the summary gets no colors, no icon image and no hit counter,
        // and the icon marker text stays in it as plain characters.
        return getSpannableString(null,content);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_room_text, null);
        ViewHolder holder = new ViewHolder();
        holder.msg = (TextView) view.findViewById(R.id.msg_content);
        view.setTag(holder);
        return view;
    }

    /**
     * Tapping a gift line has no effect.
     */
    @Override
    public void onItemClick(View view, int i, RoomGiftMessage roomGiftMessage, UIMessage uiMessage) {

    }

    /**
     * Caches the text view so bindView does not look it up on every bind.
     */
    private static class ViewHolder{
        TextView msg;
    }

    /**
     * Keeps earlier ranges in step with a replacement that is about to run on before. Pairs sit at
     * even and odd indexes, and a start below zero marks a missing placeholder, which is skipped.
     * For each pair it counts the occurrences of key that begin before the start and moves both
     * ends by that count times the change in length. Example: before is "$B 收到 Tom", $A's range is
     * [6,9), key is $B and value is "Amy". delta is 1, one $B lies before 6, and the range becomes
     * [7,10). The pair just added for key starts at key's first occurrence, so it counts none and
     * stays put.
     */
    private static void shiftRanges(List<Integer> list, String before, String key, String value) {
        int delta = value.length() - key.length();
        for (int i = 0; i + 1 < list.size(); i += 2) {
            int s = list.get(i);
            if (s < 0) continue;
            int n = 0;
            for (int p = before.indexOf(key); p >= 0 && p < s; p = before.indexOf(key, p + key.length())) n++;
            list.set(i, s + n * delta);
            list.set(i + 1, list.get(i + 1) + n * delta);
        }
    }


    /**
     * 总共有5个替换的参数
     * 通过indexof 判断每个参数是否存在
     */
    private SpannableStringBuilder getSpannableString(@Nullable Context c, RoomGiftMessage message){

        String str = message.getTemplate();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if(StringUtil.isEmpty(str)){
            return spannableStringBuilder;
        }
        int startPos;
        // Pairs are added in the fixed order A, B, C, D, E, so pair k always sits at indexes 2k
        // and 2k+1. An absent placeholder adds -1, -1 to keep that layout.
        List<Integer> list = new ArrayList<>();

        if((startPos = str.indexOf("$A"))>=0){ //A 替换为送礼者昵称
            list.add(startPos);
            // Offsets are taken on the string after earlier replacements, so $A's range is exact,
            // and a later replacement of $B..$E that sits before it shifts these offsets to match.
            list.add(startPos + message.getNickFrom().length());
            // replace swaps every $A, but only the first one's range is recorded, so only that
            // occurrence gets colored.
            str = str.replace("$A",message.getNickFrom());
        }else{
            list.add(-1);
            list.add(-1);
        }

        if((startPos = str.indexOf("$B"))>=0){ //B 替换为收礼者昵称
            list.add(startPos);
            list.add(startPos + message.getNickTo().length());
            // Must run before str changes, because shiftRanges searches the string as it is before
            // $B is replaced.
            shiftRanges(list, str, "$B", message.getNickTo());
            str = str.replace("$B",message.getNickTo());
        }else{
            list.add(-1);
            list.add(-1);
        }

        if((startPos = str.indexOf("$C"))>=0){ //C 替换为收礼数量
            list.add(startPos);
            // num becomes plain decimal digits. For example, 10 gives "10", the same length as
            // "$C", so shiftRanges moves nothing.
            String text = message.getNum()+"";
            list.add(startPos + text.length());
            shiftRanges(list, str, "$C", text);
            str = str.replace("$C",text);
        }else{
            list.add(-1);
            list.add(-1);
        }

        if((startPos = str.indexOf("$D"))>=0){ //D 替换为收礼单位
            list.add(startPos);
            list.add(startPos + message.getUnit().length());
            shiftRanges(list, str, "$D", message.getUnit());
            str = str.replace("$D",message.getUnit());
        }else{
            list.add(-1);
            list.add(-1);
        }

        if((startPos = str.indexOf("$E"))>=0){ //E 替换为礼物名称
            list.add(startPos);
            list.add(startPos + message.getGift().length());
            shiftRanges(list, str, "$E", message.getGift());
            str = str.replace("$E",message.getGift());
        }else{
            list.add(-1);
            list.add(-1);
        }

        // From here on the text is fixed, so the recorded offsets index straight into the builder.
        spannableStringBuilder.append(str);


        /**
         * 红色用于
         * 1.$A 送礼者
         * 2.$B 收礼者
         */
        if(list.get(0)>=0&&c!=null){
            // The color needs resources, hence the Context check. Pair 0/1 is the sender name.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.room_text_red)),list.get(0),list.get(1), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if(list.get(2)>=0&&c!=null){
            // Pair 2/3 is the receiver name. The quantity, unit and gift ranges get no style.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.room_text_red)),list.get(2),list.get(3), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        /**
         * 礼物icon 替换 :icon_radio_select 显示
         */
        int start = spannableStringBuilder.length();
        // Skips the marker's leading space, so the image replaces only the text between the two
        // spaces. Example: with the builder at length 30, start is 31 and end is 31 + 18 = 49,
        // leaving the spaces at 30 and 49 as gaps around the icon.
        start += 1;
        String iconStr = " :icon_radio_select ";
        spannableStringBuilder.append(iconStr);
        // The image span covers the whole marker, so none of it stays visible as text.
        int end = start+iconStr.trim().length();
        if(c!=null) {
            // A downloaded icon is looked up by "gift" plus the MD5 of its URL under the local
            // gift directory, so the same URL always maps to the same file name.
            File file = new File(FileUtil.getAppStorageLocalGiftPath()+"gift"+ DigestUtil.getMD5(message.getIcon()));
            if(file.exists()){ //本地文件存在直接显示
                ImageSpan imageSpan = new ImageSpan(c, Uri.fromFile(file), ImageSpan.ALIGN_BASELINE);
                spannableStringBuilder.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }else {
                // With no cached file, the span is given the icon URL instead.
                UrlImageSpan urlImageSpan = new UrlImageSpan(c,message.getIcon());
                spannableStringBuilder.setSpan(urlImageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        /**
         * icon 后面显示 X hit
         */
        if(message.getHit()>1&&c!=null){
            // Only a hit count above 1 is shown. For example, hit 3 appends "X 3" right after the
            // icon marker's trailing space.
            String hit = "X "+message.getHit();
            // start is read before appending, so start..end covers exactly the appended counter.
            start = spannableStringBuilder.length();
            end = start+hit.length();
            spannableStringBuilder.append(hit);
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.room_text_red)), start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }

        return spannableStringBuilder;
    }
}
