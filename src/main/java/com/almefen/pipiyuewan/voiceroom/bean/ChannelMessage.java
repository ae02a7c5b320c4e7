package com.almefen.pipiyuewan.voiceroom.bean;

/**
 * One message of the room's public chat channel: sender uid, nickname and avatar, the text, its
 * type (1 a normal chat message, 99 an enter notice, 102 a system row) and the time received.
 */
public class ChannelMessage {
    public long uid;
    public String nickname;
    public String text;
    public String avatar;
    public int type;
    public long time;

    public ChannelMessage() {
    }

    public ChannelMessage(long uid, String nickname, String text, String avatar, int type, long time) {
        this.uid = uid;
        this.nickname = nickname;
        this.text = text;
        this.avatar = avatar;
        this.type = type;
        this.time = time;
    }
}
