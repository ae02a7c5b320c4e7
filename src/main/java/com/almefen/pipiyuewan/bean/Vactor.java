package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * Extra record of a user of type USER_TYPE_VACTOR, kept beside the logged-in user; its cover is
 * the profile header image.
 */
public class Vactor extends AbsBean {
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
