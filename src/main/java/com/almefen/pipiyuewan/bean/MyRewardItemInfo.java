/*
 * Holds one reward item as public fields with no checks. The sample in the block comment gives
 * startTime, endTime and createdTime as thirteen-digit longs, but nothing here converts or
 * compares them.
 */
package com.almefen.pipiyuewan.bean;

public class MyRewardItemInfo
{

    /**
     * pid : 10010
     * groupId : 560
     * name : 未来之爱
     * type : 18
     * leftDays : 3
     * img : img/group/f250cdf3ffb211e8891700163e04cafa.png
     * startTime : 1530664888000
     * endTime : 1532048888000
     * createdTime : 1530664801000
     */

    public int pid;
    public int groupId;
    public String name;
    public int type;
    public int leftDays;
    public String link;
    public String img;
    public long startTime;
    public long endTime;
    public long createdTime;
    @Override
    public String toString()
    {
        return "MyRewardItemInfo{" +
            "pid=" + pid +
            ", groupId=" + groupId +
            ", name='" + name + '\'' +
            ", type=" + type +
            ", leftDays=" + leftDays +
            ", link='" + link + '\'' +
            ", img='" + img + '\'' +
            ", startTime=" + startTime +
            ", endTime=" + endTime +
            ", createdTime=" + createdTime +
            '}';
    }
    /**
     * Declared after toString, which leaves it out, so logged output of this object omits it.
     */
    public boolean useStatus;
}
