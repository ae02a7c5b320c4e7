/*
 * Holds one user item with the field set shared by the user item holders: uid, pid, groupid,
 * display text, useStatus, three time fields and leftDays. The fields are public and unchecked,
 * @Keep preserves them, and toString prints them in full. UserPrivilegeInfo holds a list of these.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

@Keep
public class UserMedalInfo
{
    public long uid;
    public int pid;
    public int groupid;
    public String name;
    public int type;
    public boolean useStatus;
    public String link;
    /**
     * 48*48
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
        return "UserMedalInfo{" +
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
