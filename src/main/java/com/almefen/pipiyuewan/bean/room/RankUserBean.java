/*
 * One ranking entry that pairs a long user ID and a long coin sum with a User reference, each set
 * on its own.
 */
package com.almefen.pipiyuewan.bean.room;

import com.almefen.pipiyuewan.bean.User;

public class RankUserBean extends AbsBean {
    private long uid; // 用户ID

    private long coinSum;//获得的礼物价值钱币

    /**
     * Null until setUser is called.
     */
    private User user;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getCoinSum() {
        return coinSum;
    }

    public void setCoinSum(long coinSum) {
        this.coinSum = coinSum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
