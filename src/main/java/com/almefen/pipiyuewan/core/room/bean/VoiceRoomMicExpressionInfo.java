/*
 * Carries one mic expression entry as public fields, with a toString for logging.
 */
package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomMicExpressionInfo {
    /**
     * id : 1
     * groupId : 1
     * name : 牛逼
     * link : 表情资源包链接
     * img : 表情图片
     */

    public int id;
    public int groupId;
    public String name;
    public String link;
    public String img;


    /**
     * Prints all five fields. The prefix text is the one VoiceRoomThemeInfo uses.
     */
    @Override
    public String toString() {
        return "VoiceRoomThemeInfo{" +
                "id=" + id +
                ", groupId=" + groupId +
                ", name='" + name + '\'' +
                ", link='" + link + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
