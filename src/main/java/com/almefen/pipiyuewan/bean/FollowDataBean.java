/*
 * Wraps one page of follow or friend rows as a list of FollowItemBean; the list starts empty, so a
 * missing field reads as an empty page.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the follow or friend list.
 */
public class FollowDataBean extends AbsBean {
    private List<FollowItemBean> records = new ArrayList<>();

    public List<FollowItemBean> getRecords() {
        return records;
    }

    public void setRecords(List<FollowItemBean> records) {
        this.records = records;
    }
}
