package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicDecDetailInfo {
    /**
     * id : 1
     * groupId : 1 (麦上装饰分组id)
     * name : 牛逼 (装扮名称)
     * link : (装扮链接)
     * img : (装饰主题用户头像背景)
     */

    public int id;
    /**
     * This links the entry to a decoration group, such as micDecorationGroupId on a theme.
     */
    public int groupId;
    public String name;
    public String link;
    public String img;


}
