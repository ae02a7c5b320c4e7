/*
 * Holds one event to show in a room banner, tagged with an int type that decides how it is
 * displayed. Instances come only from the static factories, and each factory pairs one event class
 * with one tag.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

import com.almefen.pipiyuewan.core.room.event.RoomBannerNoticeEvent;
import com.almefen.pipiyuewan.core.room.event.UserEnterWithMountEvent;
import com.almefen.pipiyuewan.core.room.event.VoiceRoomAllChannelGiftBroEvent;
import com.almefen.pipiyuewan.core.room.event.VoiceRoomGiftStreamLightEvent;

public class BannerItem {

    public static final int BANNER_TYPE_ALL_CHANNEL_GIFT = 0;  //全频道礼物
    public static final int BANNER_TYPE_CUR_CHANNEL_GIFT = 1;  //当前频道的礼物
    public static final int BANNER_TYPE_USER_ENTER_MOUNT = 2;  //坐骑进入房间

    public int showType;

    /**
     * The event passed to the factory; code reading a banner casts this to the class that matches
     * showType.
     */
    public Object bannerExtra;


    private BannerItem(int showType, Object bannerExtra) {
        this.showType = showType;
        this.bannerExtra = bannerExtra;
    }

    public static BannerItem createAllChannelGiftBanner(VoiceRoomAllChannelGiftBroEvent allChannelEvent) {
        return new BannerItem(BANNER_TYPE_ALL_CHANNEL_GIFT, allChannelEvent);
    }


    public static BannerItem createCurChannelGiftBanner(VoiceRoomGiftStreamLightEvent lightEvent) {
        return new BannerItem(BANNER_TYPE_CUR_CHANNEL_GIFT, lightEvent);
    }

    /**
     * Uses the same BANNER_TYPE_CUR_CHANNEL_GIFT tag as createCurChannelGiftBanner, so a reader of
     * that tag must check bannerExtra's runtime class to tell a notice from a gift.
     */
    public static BannerItem createCurChannelBannerNotice(RoomBannerNoticeEvent lightEvent) {
        return new BannerItem(BANNER_TYPE_CUR_CHANNEL_GIFT, lightEvent);
    }


    public static BannerItem createUserEnterMountBanner(UserEnterWithMountEvent event) {
        return new BannerItem(BANNER_TYPE_USER_ENTER_MOUNT, event);
    }
}
