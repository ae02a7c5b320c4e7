/*
 * Carries one real-name authentication record between the server and the screens through plain
 * getters and setters. Every field starts null until set, and nothing here checks the ID card
 * number or the photo strings.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * A user's real-name authentication record: name, ID card number, the three ID card photos and the
 * review status (null or -1 not submitted, 0 under review, 1 passed, 2 refused).
 */
public class RealAuth extends AbsBean {
    private String realName;
    private String idCard;
    private String idCardFront;
    private String idCardBack;
    private String idCardHand;
    /**
     * Boxed so an absent status stays null instead of defaulting to 0, which would read as under
     * review; null-check or compare with equals before unboxing.
     */
    private Integer verifyStatus;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public String getIdCardHand() {
        return idCardHand;
    }

    public void setIdCardHand(String idCardHand) {
        this.idCardHand = idCardHand;
    }

    public Integer getVerifyStatus() {
        return verifyStatus;
    }

    public void setVerifyStatus(Integer verifyStatus) {
        this.verifyStatus = verifyStatus;
    }
}
