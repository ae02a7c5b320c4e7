/*
 * Has the same public field set as the other user item holders but carries no @Keep annotation,
 * unlike them. UserPrivilegeInfo keeps a list of these in mounts, and toString prints every field.
 */
package com.almefen.pipiyuewan.bean;

public class UserMountInfo
{
    public long uid;
    public int pid;
    public int groupid;
    public String name;
    public int type;
    public boolean useStatus;
    public String link;
    /**
     * 148*148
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
        return "UserMountInfo{" +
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
