/*
 * A "user entered the room" line (message type 99) of the room's chat lists: shows the notice text
 * the room sent.
 */
package com.almefen.pipiyuewan.voiceroom.topcomponent.holders;

import android.view.View;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;
import com.almefen.pipiyuewan.voiceroom.widget.chatlib.BaseChatViewHolder;

public class UserInOutMsgHolder extends BaseChatViewHolder {

    public UserInOutMsgHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ChannelMessage message, int position) {
        ((TextView) getView(R.id.txt)).setText(message.text);
    }
}
