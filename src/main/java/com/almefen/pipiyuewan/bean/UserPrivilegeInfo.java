/*
 * Groups a user's level data: the current and next UserLevelInfo, lists of UserMedalInfo and
 * UserMountInfo, and an int distanceScore. The level and list fields are @Nullable, so readers
 * must null-check them. toString uses string concatenation, which prints a null field as "null".
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class UserPrivilegeInfo
{
    public int distanceScore;
    @Nullable public UserLevelInfo userLevel;
    @Nullable public UserLevelInfo nextUserLevelEnum;
    @Nullable public List<UserMedalInfo> medal;
    @Nullable public List<UserMountInfo> mounts;

    @Override
    public String toString()
    {
        return "UserPrivilegeInfo{" +
            "distanceScore=" + distanceScore +
            ", userLevel=" + userLevel +
            ", nextUserLevelEnum=" + nextUserLevelEnum +
            ", medal=" + medal +
            ", mounts=" + mounts +
            '}';
    }
}
