/*
 * Binds one ChannelMessage at its list position to a row.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

public interface IChatHolder {
    void bindData(ChannelMessage msg, int position);
}
