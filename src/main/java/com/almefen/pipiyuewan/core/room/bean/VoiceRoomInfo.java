/*
 * Holds one voice room's data as public fields with no logic beyond hasPassword and toString.
 * Callers read and write the fields directly. Whether the room is locked is taken from the locked
 * flag and not from the deprecated password string.
 */
package com.almefen.pipiyuewan.core.room.bean;

import java.util.List;

/**
 * 房间bean
 */
public class VoiceRoomInfo {

    public String title;//房间标题
    public String cover;//封面
    public long owUid;//房主
    public int status;
    public long updateTime;
    public long createTime;
    public int count;        //在线人数
    public int nice;//房间热度
    public String intro;
    public int roomId;
    public int isLive;              //房间是否在直播
    public int catgory;              //房间分类
    public int themeId;//房间的主题
    public VoiceRoomThemeInfo theme;//房间用户主题页背景
    public int chatStatus;                // 房间聊天状态  1正常 2禁言
    public long roomNum;                // 房间号
    /**
     * This flag alone decides lock state through hasPassword(). password can be null while locked
     * is true.
     */
    public boolean locked;                // 是否设置了房间密码
    public List<VoiceRoomMicDecorationInfo> microDecorates;//麦位装饰


    /**
     * 判断是否设置了房间密码请使用 {@link #hasPassword()}
     */
    @Deprecated
    public String password;

    /**
     * 是否设置了房间密码
     */
    public boolean hasPassword() {
        // Returns the flag as stored, with no check of password, so a room with locked false reads
        // as open whatever password holds.
        return locked;
    }

    @Override
    public String toString() {
        // locked is left out of the output, so log lines show the password field but not the lock
        // state that hasPassword() reports.
        return "VoiceRoomInfo{" +
                "title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", owUid=" + owUid +
                ", status=" + status +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", count=" + count +
                ", nice=" + nice +
                ", intro='" + intro + '\'' +
                ", roomId=" + roomId +
                ", isLive=" + isLive +
                ", catgory=" + catgory +
                ", themeId=" + themeId +
                ", theme=" + theme +
                ", microDecorates=" + microDecorates +
                ", roomNum=" + roomNum +
                ", password=" + password +
                ", chatStatus=" + chatStatus +
                '}';
    }
}
