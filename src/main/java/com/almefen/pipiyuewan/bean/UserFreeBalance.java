/*
 * Wraps a single public int balance under @Keep. It is a separate class from UserBalance and its
 * freeBalance field, and toString prints the value.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * Per-user free balance
 */
@Keep
public class UserFreeBalance extends AbsBean
{
    public int balance;

    @Override
    public String toString()
    {
        return "UserFreeBalance{" +
            "balance=" + balance +
            '}';
    }
}
