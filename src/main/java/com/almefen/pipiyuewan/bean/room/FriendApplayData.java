/*
 * Holds a list of FriendApplayItemBean entries, set to an empty ArrayList so getList returns
 * non-null until setList replaces it.
 */
package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.List;

public class FriendApplayData extends AbsBean {
    private List<FriendApplayItemBean> list=new ArrayList<>();

    public List<FriendApplayItemBean> getList() {
        return list;
    }

    public void setList(List<FriendApplayItemBean> list) {
        this.list = list;
    }
}
