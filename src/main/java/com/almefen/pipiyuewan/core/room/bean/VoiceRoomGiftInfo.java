package com.almefen.pipiyuewan.core.room.bean;

import android.support.annotation.Keep;

/**
 * A gift of the room's gift panel as the server lists it: id, name, panel image and animation
 * icon, price, the unit word shown after its amount, the currency type (1 diamond, else gold),
 * state (1 usable), and for a gift from the user's package isPackage and the number owned
 * (giftCount). isMagic is set by the client on gifts of the magic list. In a sent-gift breakdown,
 * count and allamount hold how many of it one receiver got and in total.
 */
@Keep
public class VoiceRoomGiftInfo {
    public long giftId;
    public String name;
    public String image;
    public String icon;
    public int price;
    public String unit;
    public int type;
    public int state;
    public int giftCount;
    public int count;
    public int allamount;
    public boolean isMagic;
    public boolean isPackage;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isPackage() {
        return isPackage;
    }
}
