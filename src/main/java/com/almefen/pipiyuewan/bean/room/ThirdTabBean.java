package com.almefen.pipiyuewan.bean.room;

import java.util.ArrayList;
import java.util.List;

/**
 * A third-level tab of the room list (a sub tab of a SecondTabBean): its id, title and display
 * style, whether it is the selected one, and its rooms.
 */
public class ThirdTabBean extends AbsBean {
    private Long tabId;
    private String title;
    private int style;
    private boolean selected;
    private List<RoomBean> rooms = new ArrayList<>();

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<RoomBean> getRooms() {
        return rooms;
    }

    public void setRooms(List<RoomBean> rooms) {
        this.rooms = rooms;
    }
}
