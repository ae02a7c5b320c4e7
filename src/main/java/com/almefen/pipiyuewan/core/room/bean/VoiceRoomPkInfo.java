/*
 * Holds one room PK round as public fields: the two teams' scores and user lists, the duration and
 * the remaining seconds. It has no logic beyond toString.
 */
package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.User;

import java.util.List;

/**
 * 房间 pk 信息
 */
@Keep
public class VoiceRoomPkInfo {

    /**
     * pk id
     */
    public long id;
    /**
     * 房间 id
     */
    public long roomId;
    /**
     * 房间号
     */
    public long roomNum;
    /**
     * pk 类型 （1居家PK，2乱斗PK，3夫妻PK）
     */
    public int type;
    /**
     * A组分数
     */
    public int groupAScore;
    /**
     * B组分数
     */
    public int groupBScore;
    /**
     * A队用户
     */
    public List<User> groupAUsers;
    /**
     * B队用户
     */
    public List<User> groupBUsers;
    /**
     * 时长（秒）
     */
    public int seconds;
    /**
     * 剩余时间（秒）
     */
    public int leftSeconds;
    /**
     * 开始时间
     */
    public long startTime;

    /**
     * startTime is not printed. The two user lists go through List.toString, so each User is shown
     * by its own toString.
     */
    @Override
    public String toString() {
        return "VoiceRoomPkInfo{" +
                "id=" + id +
                ", roomId=" + roomId +
                ", roomNum=" + roomNum +
                ", type=" + type +
                ", groupAScore=" + groupAScore +
                ", groupBScore=" + groupBScore +
                ", groupAUsers=" + groupAUsers +
                ", groupBUsers=" + groupBUsers +
                ", seconds=" + seconds +
                ", leftSeconds=" + leftSeconds +
                '}';
    }
}
