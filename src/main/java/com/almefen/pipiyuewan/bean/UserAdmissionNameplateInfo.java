/*
 * Holds one user-owned item as public fields: uid, pid, groupid, display text, a useStatus flag,
 * three time fields and leftDays. The same set appears in the other user item holders in this
 * package. @Keep preserves it under code shrinking, and toString prints every field.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

@Keep
public class UserAdmissionNameplateInfo
{
    public long uid;
    public int pid;
    public int groupid;
    public String name;
    public int type;
    public boolean useStatus;
    public String link;
    /**
     * 140*32
     */
    public String img;
    public String info;
    public long startTime;
    public long endTime;
    public long createdTime;
    /**
     * Stored as given; it is not computed from startTime or endTime here.
     */
    public int leftDays;

    @Override
    public String toString()
    {
        return "UserAdmissionNameplateInfo{" +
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
