/*
 * Holds one withdrawal record as public fields under @Keep, with status as a raw int and reason as
 * free text. toString prints all four fields.
 */
package com.almefen.pipiyuewan.bean;

import android.support.annotation.Keep;

@Keep
public class WithDrawHistoryInfo
{
    public int amount;
    public int status;
    public long uid;
    public String reason;

    @Override
    public String toString()
    {
        return "WithDrawHistoryInfo{" +
            "amount=" + amount +
            ", status=" + status +
            ", uid=" + uid +
            ", reason='" + reason + '\'' +
            '}';
    }
}
