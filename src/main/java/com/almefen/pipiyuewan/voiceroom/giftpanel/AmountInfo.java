/*
 * Holds one gift send quantity, its label and a voice-gift flag, and orders instances so that
 * sorting puts larger amounts first.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel;

import android.support.annotation.NonNull;

/**
 * 发送数量的封装类
 */
public class AmountInfo implements Comparable {

    public int amount;
    public String description;
    public boolean isVoiceGift;

    public AmountInfo(int amount, String description) {
        this.amount = amount;
        this.description = description;
    }

    public AmountInfo(int amount, String description, boolean isVoiceGift) {
        this.amount = amount;
        this.description = description;
        this.isVoiceGift = isVoiceGift;
    }

    /**
     * Returns the other amount minus this one, so comparing 10 with 99 gives 99 - 10 = 89 > 0 and
     * 10 sorts after 99, which is descending. A non-AmountInfo argument throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        if (!(o instanceof AmountInfo)) {
            throw new ClassCastException("不能转换为AmountInfo类型的对象...");
        }
        return ((AmountInfo) o).amount - this.amount ;
    }

    @Override
    public String toString() {
        return "AmountInfo{" +
                "amount=" + amount +
                ", description='" + description +
                ", isVoiceGift='" + isVoiceGift + '\'' +
                '}';
    }
}
