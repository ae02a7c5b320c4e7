package com.almefen.pipiyuewan.bean.room;

import java.io.Serializable;

/**
 * Common base of the server data beans. Serializable, so a bean can travel in an Intent extra.
 * errorCode and desc hold the status and message of the reply the bean was parsed from (they sit
 * on the reply envelope, so parsers copy them in by hand); errorCode 200 means success.
 */
public class AbsBean implements Serializable {
    private int errorCode;
    private String desc;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
