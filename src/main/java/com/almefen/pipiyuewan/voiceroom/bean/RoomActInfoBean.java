package com.almefen.pipiyuewan.voiceroom.bean;

/**
 * One room activity ad of the room's activity bar: the image shown and the link a tap opens.
 */
public class RoomActInfoBean {
    public String img;
    public String link;
}
