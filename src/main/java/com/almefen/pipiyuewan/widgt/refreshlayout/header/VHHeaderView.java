/*
 * App-level refresh header contract that VHRefreshLayout adapts to the library's header interface.
 */
package com.almefen.pipiyuewan.widgt.refreshlayout.header;

import android.view.View;

/**
 * @desc 头部刷新View
 */
public interface VHHeaderView {
    int getDistanceToStartRefresh();

    int getRefreshingSize();

    void startRefresh();

    void stopRefresh();

    void onScroll(float dy);

    View getView();
}
