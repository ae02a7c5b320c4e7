/*
 * Holds one room theme as public fields. micDecorationGroupId links the theme to a mic decoration
 * group.
 */
package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

@Keep
public class VoiceRoomThemeInfo {
    /**
     * id : 1
     * groupId : 1 (主题组id)
     * name : 牛逼 (主题名称)
     * link : (主题链接)
     * img : (主题图片)
     * micDecorationGroupId: 用户麦位使用到的动效和装饰
     */
    public int id;
    public int groupId;
    public String name;
    public String link;
    public String img;
    public int micDecorationGroupId;
    public String info;


    /**
     * Only id, groupId, name, link and img are printed. micDecorationGroupId and info do not
     * appear in logs.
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
