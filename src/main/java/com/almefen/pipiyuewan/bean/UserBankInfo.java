/*
 * Holds one user's bank account details as public fields that @Keep protects from code shrinking.
 * Nothing checks or formats the values, and toString prints all nine fields.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

@Keep
public class UserBankInfo extends AbsBean
{
    public String account;
    public String bankName;
    public String city;
    /**
     * A raw long; this class assigns it no unit.
     */
    public long createTime;
    public int id;
    public String province;
    public String subBankName;
    public long uid;
    public String userName;

    @Override
    public String toString()
    {
        return "UserBankInfo{" +
            "account='" + account + '\'' +
            ", bankName='" + bankName + '\'' +
            ", city='" + city + '\'' +
            ", createTime=" + createTime +
            ", id=" + id +
            ", province='" + province + '\'' +
            ", subBankName='" + subBankName + '\'' +
            ", uid=" + uid +
            ", userName='" + userName + '\'' +
            '}';
    }
}
