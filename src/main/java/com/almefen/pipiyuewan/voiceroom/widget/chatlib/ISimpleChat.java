/*
 * Operations a chat controller offers for sending, showing, clearing and releasing ChannelMessage
 * lists.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.List;

public interface ISimpleChat {

    void sendMultiMsg(List<ChannelMessage> multiMsg);

    void sendSingleMsg(ChannelMessage singleMsg);

    void updateChatView(List<ChannelMessage> multiMsg);

    void clearAllMessage();

    void release();
}
