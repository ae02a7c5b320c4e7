/*
 * Defines the operations callers use on a refresh layout: installing the app's header and footer
 * views, starting and finishing refresh or load-more, and turning each feature on or off.
 */
package com.almefen.pipiyuewan.widgt.refreshlayout;

import com.almefen.pipiyuewan.widgt.refreshlayout.footer.VHFooterView;
import com.almefen.pipiyuewan.widgt.refreshlayout.header.VHHeaderView;

public interface IRefreshLayout {
    void setFooterView(VHFooterView footerView);

    void setHeaderView(VHHeaderView headerView);

    void startRefresh();

    void startLoadMore();

    void finishRefresh();

    void finishLoadMore();

    void setRefreshEnable(boolean enable);

    void setLoadMoreEnable(boolean enable);
}
