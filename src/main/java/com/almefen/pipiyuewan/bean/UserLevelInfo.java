/*
 * Holds one level's public fields under @Keep, and toString prints them all. UserPrivilegeInfo
 * uses this type for both the current level and the next one.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

@Keep
public class UserLevelInfo
{
    public int topLevel;
    public int subLevel;
    public String name;
    public int beyondPercent;
    /**
     * Plain ints; no ordering between min and max is enforced.
     */
    public int min;
    public int max;
    public String icon;

    @Override
    public String toString()
    {
        return "UserLevelInfo{" +
            "topLevel=" + topLevel +
            ", subLevel=" + subLevel +
            ", name='" + name + '\'' +
            ", beyondPercent=" + beyondPercent +
            ", min=" + min +
            ", max=" + max +
            ", icon='" + icon + '\'' +
            '}';
    }
}
