/*
 * Holds one search reply as two separate lists, rooms as RoomBean and users as User; both start
 * empty, so a reply carrying only one kind still leaves the other non-null.
 */
package com.almefen.pipiyuewan.bean;

import com.almefen.pipiyuewan.bean.room.AbsBean;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import java.util.ArrayList;
import java.util.List;

/**
 * Result of a search: the rooms and the users found.
 */
public class SearchDataBean extends AbsBean {
    private List<RoomBean> rooms = new ArrayList<>();
    private List<User> users = new ArrayList<>();

    public List<RoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
