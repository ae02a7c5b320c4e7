/*
 * Adapts the library's KKRefreshLayout to the app's own refresh-layout interface. App-level header
 * and footer views are wrapped in anonymous adapters that forward each library callback to them.
 * The library's minimum refresh and load-more sizes are taken from the app views'
 * distance-to-start getters. Listener callbacks go through an adapter that reads the single
 * mListener field when each callback fires. The default header and footer the layout builds for
 * itself are the app's default views, while the page view keeps the library default.
 */
package com.almefen.pipiyuewan.widgt.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.almefen.pipiyuewan.widgt.refreshlayout.footer.DefaultFooterView;
import com.almefen.pipiyuewan.widgt.refreshlayout.footer.VHFooterView;
import com.almefen.pipiyuewan.widgt.refreshlayout.header.DefaultHeaderView;
import com.almefen.pipiyuewan.widgt.refreshlayout.header.VHHeaderView;

import net.z0kai.kkrefreshlayout.IFooterView;
import net.z0kai.kkrefreshlayout.IHeaderView;
import net.z0kai.kkrefreshlayout.IPageView;
import net.z0kai.kkrefreshlayout.KKRefreshLayout;
import net.z0kai.kkrefreshlayout.KKRefreshListener;

public class VHRefreshLayout extends KKRefreshLayout implements IRefreshLayout {

    /**
     * Read only when a callback fires, not captured, so setting it to null turns notifications
     * into no-ops without touching the library.
     */
    private VHRefreshLayoutListener mListener;

    public VHRefreshLayout(Context context) {
        super(context);
    }

    public VHRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startRefresh() {
        super.startRefresh();
    }

    @Override
    public void startLoadMore() {
        super.startLoadMore();
    }

    @Override
    public void finishRefresh() {
        super.finishRefresh();
    }

    /**
     * Posts finishRefresh to this view's message queue, so it runs on the UI thread after about
     * delayMillis; for example, 500 keeps the refreshing header visible for roughly half a second.
     * Each call schedules its own finishRefresh.
     */
    public void finishRefreshWithDelay(int delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
            }
        }, delayMillis);
    }

    @Override
    public void finishLoadMore() {
        super.finishLoadMore();
    }

    @Override
    public void setRefreshEnable(boolean enable) {
        super.setRefreshEnable(enable);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        super.setLoadMoreEnable(enable);
    }

    @Override
    public void setFooterView(final VHFooterView footerView) {
        // A null footer is ignored and the current footer stays in place.
        if (footerView == null) {
            return;
        }
        // The adapter holds footerView and queries it on every call, so the sizes the library sees
        // follow the app view's current values rather than a copy taken here.
        super.

                setFooterView(new IFooterView() {
                    @Override
                    public View getView() {
                        return footerView.getView();
                    }

                    @Override
                    public int getMaxSize() {
                        return footerView.getMaxSize();
                    }

                    @Override
                    public int getMinLoadMoreSize() {
                        // The only renamed mapping: the library's minimum load-more size comes
                        // from the app footer's distance to start loading. The other methods
                        // forward one-to-one.
                        return footerView.getDistanceToStartLoadMore();
                    }

                    @Override
                    public int getLoadingSize() {
                        return footerView.getLoadingSize();
                    }

                    @Override
                    public void onScroll(float v) {
                        footerView.onScroll(v);
                    }

                    @Override
                    public void showLoading() {
                        footerView.showLoading();
                    }

                    @Override
                    public void showNoMore() {
                        footerView.showNoMore();
                    }

                    @Override
                    public int autoLoadOnEndSize() {
                        return footerView.autoLoadOnEndSize();
                    }
                });
    }

    @Override
    public void setHeaderView(final VHHeaderView headerView) {
        // A null header is ignored and the current header stays in place.
        if (headerView == null) {
            return;
        }
        super.setHeaderView(new IHeaderView() {
            @Override
            public View getView() {
                return headerView.getView();
            }

            @Override
            public int getMinRefreshSize() {
                // The library's minimum refresh size comes from the app header's distance to start
                // refreshing. The other methods pass through unchanged.
                return headerView.getDistanceToStartRefresh();
            }

            @Override
            public int getRefreshingSize() {
                return headerView.getRefreshingSize();
            }

            @Override
            public void onScroll(float v) {
                headerView.onScroll(v);
            }

            @Override
            public void startRefresh() {
                headerView.startRefresh();
            }

            @Override
            public void stopRefresh() {
                headerView.stopRefresh();
            }
        });
    }

    @Override
    public void setFooterView(IFooterView iFooterView) {
        // A library footer passed here is installed directly, without the app-level adapter.
        super.setFooterView(iFooterView);
    }

    @Override
    public void setHeaderView(IHeaderView iHeaderView) {
        super.setHeaderView(iHeaderView);
    }


    @Override
    public void setPageView(IPageView iPageView) {
        super.setPageView(iPageView);
    }

    /**
     * Stores the listener, then registers a fresh adapter with the library. Because each callback
     * re-reads mListener, a later null value silences refresh and load-more notifications.
     */
    public void setRefreshListener(VHRefreshLayoutListener listener) {
        this.mListener = listener;
        super.setRefreshListener(new KKRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void setRefreshListener(KKRefreshListener kkRefreshListener) {
        // Goes straight to the library and leaves mListener unchanged.
        super.setRefreshListener(kkRefreshListener);
    }

    public interface VHRefreshLayoutListener {
        void onRefresh();

        void onLoadMore();
    }

    @Override
    protected IHeaderView obtainHeaderView() {
        // Library hook for the default header, answered with the app's DefaultHeaderView built
        // from this layout's context.
        return new DefaultHeaderView(getContext());
    }

    @Override
    protected IFooterView obtainFooterView() {
        return new DefaultFooterView(getContext());
    }

    @Override
    protected IPageView obtainPageView() {
        // Unlike the header and footer hooks, the page view keeps the library's own default.
        return super.obtainPageView();
    }
}
