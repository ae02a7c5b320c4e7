/*
 * Declares a callback for refreshing a tab view from a RoomTabBean.
 */
package com.almefen.pipiyuewan.fragment.room;

import com.almefen.pipiyuewan.bean.room.RoomTabBean;

public interface IRoomFragment {

    void updateTabView(RoomTabBean tabBean);
}
