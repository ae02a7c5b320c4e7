package com.almefen.pipiyuewan.bean.room;


/**
 * One gift on a user's gift wall: its name, icon and price, and its state (0 expired), and how many of it the user got (count) and their
 * total value (allamount).
 */
public class UserGiftInfoItem extends AbsBean {
    private String name;
    private String icon;
    private int price;
    private int state;
    private int count;
    private int allamount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getAllamount() {
        return allamount;
    }

    public void setAllamount(int allamount) {
        this.allamount = allamount;
    }
}
