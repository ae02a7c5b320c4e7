/*
 * Holds a blacklist reply as one list of User entries; the list starts empty, so a reply without
 * it reads as no users rather than null.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;
import java.util.ArrayList;
import java.util.List;

/**
 * The users the logged-in user has blacklisted.
 */
public class BlackListDataBean extends AbsBean {
    private List<User> blackList = new ArrayList<>();

    public List<User> getBlackList() {
        return blackList;
    }

    public void setBlackList(List<User> blackList) {
        this.blackList = blackList;
    }
}
