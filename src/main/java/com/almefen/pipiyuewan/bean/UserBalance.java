/*
 * Tracks two int balances. getValue returns their sum, and consume spends from the free balance
 * before the charge balance. expireTimeStr is stored text only and takes no part in either
 * calculation.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * 用户余额
 * <p>
 * Per-user balance
 */
@Keep
public class UserBalance extends AbsBean
{
    private int chargeBalance = 0;
    private int freeBalance = 0;
    private String expireTimeStr;

    /**
     * Get charge balance
     */
    public int getChargeBalance()
    {
        return chargeBalance;
    }

    /**
     * Set charge balance
     */
    public void setChargeBalance(int chargeBalance)
    {
        this.chargeBalance = chargeBalance;
    }

    /**
     * Get free balance
     */
    public int getFreeBalance()
    {
        return freeBalance;
    }

    /**
     * Set free balance
     */
    public void setFreeBalance(int freeBalance)
    {
        this.freeBalance = freeBalance;
    }

    public String getExpireTimeStr()
    {
        return expireTimeStr;
    }

    public void setExpireTimeStr(String expireTimeStr)
    {
        this.expireTimeStr = expireTimeStr;
    }

    public int getValue()
    {
        return chargeBalance + freeBalance;
    }

    /**
     * If cost exceeds the combined total, the method returns with nothing changed and no error.
     * Otherwise the free balance pays first. With charge 30 and free 20, a cost of 15 leaves free
     * 5 and charge 30. A cost of 25 leaves free 0 and charge 30 - 25 + 20 = 25.
     */
    public void consume(int cost)
    {
        if (cost > chargeBalance + freeBalance)
        {
            return;
        }

        if (cost <= freeBalance)
        {
            freeBalance -= cost;
        }
        else
        {
            chargeBalance = chargeBalance - cost + freeBalance;
            freeBalance = 0;
        }
    }
}
