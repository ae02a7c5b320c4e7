/*
 * App-level load-more footer contract that VHRefreshLayout wraps and forwards to the library's
 * footer interface.
 */
package com.almefen.pipiyuewan.widgt.refreshlayout.footer;

import android.view.View;

public interface VHFooterView {
    int getMaxSize();

    int getDistanceToStartLoadMore();

    int getLoadingSize();

    void onScroll(float dy);

    void showLoading();

    void showNoMore();

    int autoLoadOnEndSize();

    View getView();
}
