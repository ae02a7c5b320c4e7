/*
 * Chat buffer that runs as a Runnable and takes single messages or lists.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import com.almefen.pipiyuewan.voiceroom.bean.ChannelMessage;

import java.util.List;

public interface IBufferChat extends Runnable {

    void play();

    void release();

    void clearAllChat();

    void addChat(ChannelMessage multiMsg);

    void addChat(List<ChannelMessage> multiMsg);

}
