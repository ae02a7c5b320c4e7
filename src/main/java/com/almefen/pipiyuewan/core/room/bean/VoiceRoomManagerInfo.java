/*
 * Holds one room member's role and mic-ban data as public fields, and treats two instances as
 * equal when their uid matches.
 */
package com.almefen.pipiyuewan.core.room.bean;

/**
 * @描述 语聊房房管实体
 */
public class VoiceRoomManagerInfo {
    // 标识id
    public int id;
    // 房间id
    public long roomId;
    public long uid;//用户uid
    // 角色  1普通用户 2 管理 99 房主
    public int role;
    /**
     * A positive value counts days, and -1 marks a ban kept until it is lifted by hand.
     */
    public int during; // 禁麦天数，-1 表示禁麦到下次主动解禁
    public String userNick;
    public String userAvatar;
    /**
     * Holds a relative amount; add the current system time to get an absolute timestamp.
     */
    public long leftTime; // 需要时间戳的加上一个系统时间戳


    public VoiceRoomManagerInfo(long uid) {
        this.uid = uid;
    }

    public VoiceRoomManagerInfo() {

    }

    @Override
    public String toString() {
        return "VoiceRoomManagerInfo{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", uid=" + uid +
                ", role=" + role +
                ", during=" + during +
                ", userNick='" + userNick + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", leftTime=" + leftTime +
                '}';
    }


    /**
     * Only uid is compared, so an instance built with the uid constructor finds the matching entry
     * in List.contains, indexOf or remove whatever its role or room.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VoiceRoomManagerInfo && uid == ((VoiceRoomManagerInfo) obj).uid;
    }
}
