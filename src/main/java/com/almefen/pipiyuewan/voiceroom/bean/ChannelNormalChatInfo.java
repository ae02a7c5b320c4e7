package com.almefen.pipiyuewan.voiceroom.bean;

import java.util.List;

/**
 * Payload of a normal chat message of the room's public channel, sent as JSON in the text of the
 * IM message: the text, the colour of the sender's nick and the sender's medal icons.
 */
public class ChannelNormalChatInfo {
    public String content;
    public String nickNameColor;
    public List<String> medalIconList;
}
