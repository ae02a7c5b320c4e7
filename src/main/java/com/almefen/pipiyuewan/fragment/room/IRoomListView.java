/*
 * Contract that room list fragments implement to receive results: a full result through updateData
 * or setData, and a further page through appendData. It also carries title, refresh-state and
 * no-more-data calls.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.support.v4.app.Fragment;

import com.almefen.pipiyuewan.bean.room.SecondTabBean;
import com.almefen.pipiyuewan.fragment.IViewpagerVisibleFragment;

public interface IRoomListView extends IViewpagerVisibleFragment {

    void setData(SecondTabBean data);

    void appendData(SecondTabBean data);

    void updateData(SecondTabBean data);

    void setTitle(String title);

    String getTitle();

    void setRefreshing(boolean isRefreshing);

    void showNoMoreView();

    @Override
    Fragment asFragment();

}
