/*
 * Holds display fields and two long settlement values as public fields, with no methods.
 */
package com.almefen.pipiyuewan.bean;

public class MyInviteUserInfo
{
    public String nick;
    public String avatar;

    //结算规则
    public long commision; // 佣金
    public long leftDays;  // 还剩多少日期
}
