/*
 * Uses the same public field set as the other user item holders in this package, such as
 * UserMedalInfo and UserMountInfo; only the size noted on img differs. @Keep protects it from code
 * shrinking, and toString prints every field.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

@Keep
public class UserChatGoldNameInfo
{
    public long uid;
    public int pid;
    public int groupid;
    public String name;
    public int type;
    /**
     * A plain flag; nothing here ties it to startTime, endTime or leftDays.
     */
    public boolean useStatus;
    public String link;
    /**
     * 196*32
     */
    public String img;
    public String info;
    public long startTime;
    public long endTime;
    public long createdTime;
    public int leftDays;

    @Override
    public String toString()
    {
        return "UserChatGoldNameInfo{" +
            "uid=" + uid +
            ", pid=" + pid +
            ", groupid=" + groupid +
            ", name='" + name + '\'' +
            ", type=" + type +
            ", useStatus=" + useStatus +
            ", link='" + link + '\'' +
            ", img='" + img + '\'' +
            ", info='" + info + '\'' +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            ", createdTime=" + createdTime +
            ", leftDays=" + leftDays +
            '}';
    }
}
