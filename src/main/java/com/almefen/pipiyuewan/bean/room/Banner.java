package com.almefen.pipiyuewan.bean.room;

/**
 * One page of a room-list banner: the image shown and the link a tap opens.
 */
public class Banner extends AbsBean {
    private String img;
    private String link;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
