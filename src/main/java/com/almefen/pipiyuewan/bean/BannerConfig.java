package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;

/**
 * An ad image shown in a dialog: the image url, and whether the user is forced to follow it
 * (forceGoto: the dialog can't be cancelled then).
 */
public class BannerConfig extends AbsBean {
    private String url;
    private boolean forceGoto;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForceGoto() {
        return forceGoto;
    }

    public void setForceGoto(boolean forceGoto) {
        this.forceGoto = forceGoto;
    }
}
