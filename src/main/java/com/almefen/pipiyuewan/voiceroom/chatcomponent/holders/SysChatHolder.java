/*
 * Shows a system notice's raw text in the layout's txt view, forcing left-to-right direction.
 */
package com.almefen.pipiyuewan.voiceroom.chatcomponent.holders;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.BaseChatViewHolder;

public class SysChatHolder extends BaseChatViewHolder {
    public SysChatHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ChannelMessage message, int position) {
        TextView msgTxt = (TextView) getView(R.id.txt);
        // setTextDirection exists from API 17 (JELLY_BEAN_MR1), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            msgTxt.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        msgTxt.setText(message.text);
    }
}
