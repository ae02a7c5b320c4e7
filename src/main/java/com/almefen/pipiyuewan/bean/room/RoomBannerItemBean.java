/*
 * A RoomBean that also carries a public list of Banner entries, which stays null until it is
 * assigned.
 */
package com.almefen.pipiyuewan.bean.room;

import java.util.List;

public class RoomBannerItemBean extends RoomBean {
    public List<Banner> bannerInfo;
}
