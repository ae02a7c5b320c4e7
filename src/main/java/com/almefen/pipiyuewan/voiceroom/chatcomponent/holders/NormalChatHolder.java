/*
 * Renders one ordinary chat line from a ChannelMessage. The message text is parsed as JSON into
 * ChannelNormalChatInfo. When parsing throws or returns null, the raw text becomes the content.
 * The line is the nickname, cut to 8 characters and made clickable with the sender's uid, followed
 * by ": " and the content in white. Below the text, a row of 15dp medal icons is rebuilt on every
 * bind.
 */
package com.almefen.pipiyuewan.voiceroom.chatcomponent.holders;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.ImageUtil;
import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.util.StringUtil;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelNormalChatInfo;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.BaseChatViewHolder;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.NickClickableSpan;

public class NormalChatHolder extends BaseChatViewHolder {

    public static final String TAG = "NormalChatHolder";

    public NormalChatHolder(View itemView) {
        super(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindData(ChannelMessage message, int position) {
        long uid = message.uid;
        ChannelNormalChatInfo chatInfo = null;
        // A parse failure falls back to the raw text. A null result is handled separately below,
        // mapping a null text to "".
        try {
            chatInfo = JSON.parseObject(message.text, ChannelNormalChatInfo.class);
        } catch (Exception e) {
            chatInfo = new ChannelNormalChatInfo();
            chatInfo.content = message.text;
        }
        if (chatInfo == null) {
            chatInfo = new ChannelNormalChatInfo();
            chatInfo.content = message.text == null ? "" : message.text;
        }
        TextView msgTxt = (TextView) getView(R.id.txt);
        msgTxt.setTextDirection(View.TEXT_DIRECTION_LTR);

        // begin stays 0 when there is no nickname, so the white span below then covers the whole
        // line.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        String nick = getLimitString(message.nickname);
        int begin = 0, end = 0;
        if (!FP.empty(nick)) {
            sb.append(nick);
            sb.append(": ");
            begin = sb.length();
            // The clickable span covers the nickname and ": " (indices 0 to begin). It uses the
            // message's nickNameColor, or grey #89898c when that is empty.
            sb.setSpan(new NickClickableSpan(uid, FP.empty(chatInfo.nickNameColor) ? "#89898c" : chatInfo.nickNameColor), 0, begin, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        sb.append(chatInfo.content);
        end = sb.length();
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), begin, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the clickable nickname span; without it the
        // span would not react.
        msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
        msgTxt.setText(sb);

        LinearLayout nickMedalLayout = (LinearLayout) getView(R.id.ll_nick_medal_container);
        // The holder is reused, so old medals must be removed first or they would pile up. A
        // message without medals leaves the row empty.
        nickMedalLayout.removeAllViews();
        if (FP.empty(chatInfo.medalIconList)) {
            return;
        }
        for (String medalIcon : chatInfo.medalIconList) {
            ImageView iv = new ImageView(nickMedalLayout.getContext());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageUtil.loadImage(nickMedalLayout.getContext(), medalIcon, -1, iv);
            // Each medal is 15dp square, centred vertically, with a 4dp end margin, and dp is
            // converted to pixels for this view's context.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PixelUtil.dp2Px(nickMedalLayout.getContext(), 15F),
                    PixelUtil.dp2Px(nickMedalLayout.getContext(), 15F));
            lp.gravity = Gravity.CENTER_VERTICAL;
            lp.setMarginEnd(PixelUtil.dp2Px(nickMedalLayout.getContext(), 4F));
            nickMedalLayout.addView(iv, lp);
        }
    }

    /**
     * Null or empty becomes "". Longer names keep their first 8 chars, so "abcdefghij" becomes
     * "abcdefgh".
     */
    private String getLimitString(String nickname) {
        if (StringUtil.isEmpty(nickname)) {
            return "";
        } else if (nickname.length() > 8) {
            return nickname.substring(0, 8);
        } else {
            return nickname;
        }
    }
}
