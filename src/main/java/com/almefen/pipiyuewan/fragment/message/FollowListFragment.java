/*
 * Lists the accounts the user follows, one page at a time, through FollowPresenter. The presenter
 * is created in onCreate with this fragment as its IMessageView. It is asked for page 1 each time
 * the fragment becomes visible and on each pull-to-refresh. It calls back into update,
 * setRefreshing, showEmptyView and showNoMoreView. onLoadNextPage hands the scroll position to the
 * presenter for the following pages.
 */
package com.almefen.pipiyuewan.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.adapter.FollowAdapter;
import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.bean.FollowItemBean;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.FollowPresenter;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

public class FollowListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {


    private FollowAdapter adapter;
    private View contentView;
    private FollowPresenter presenter;
    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "FollowListFragment";
    /**
     * This is a template with a %d page slot. The fragment never formats it itself; it passes it
     * to the presenter with a page number, which is 1 for every first-page request here.
     */
    private String PARAM = "/follow/follows?pageNo=%d";

    public static FollowListFragment newInstance() {

        return new FollowListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, before any view exists, so onVisible and the
        // refresh listener can rely on it.
        presenter = new FollowPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        roomListView = contentView.findViewById(R.id.room_list_view);
        swipeRefreshLayout = contentView.findViewById(R.id.refresh_widget);

        initRefreshView();
        initRecycleView();
        return contentView;
    }

    @Override
    public void showNoMoreView() {
        // This needs update to have run first, because the adapter is created only there.
        adapter.showNoMore("已無更多~");
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.icon_friend_empty);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        // The fragment reloads page 1 every time it becomes visible, so switching back to this tab
        // replaces the list with a fresh first page.
        requestDataIfNeed();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    private void requestDataIfNeed() {
        if (presenter != null) {
            presenter.request(1, PARAM);
        }
    }

    @Override
    public void update(FollowDataBean dataBean) {
        // This clears an empty view left by an earlier empty reply before the rows are shown.
        hideEmptyView();
        List<FollowItemBean> itemBeanList = new ArrayList<>();
        itemBeanList.addAll(dataBean.getRecords());
        // A null is appended after the records, so the adapter always gets one entry more than the
        // reply. For example, 10 records become 11 items.
        itemBeanList.add(null);
        // The adapter is created and registered for load-more only once. Later replies reuse it
        // through setData.
        if (adapter == null) {
            adapter = new FollowAdapter(getContext(), itemBeanList);
            roomListView.setAdapter(adapter);
            adapter.setLoadMoreListener(this);
        }

        adapter.setData(itemBeanList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setRefreshing(boolean isRefresh) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    private void initRefreshView() {
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.request(1, PARAM);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, -90, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
        roomListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(layoutManager);
        // When the view is rebuilt after data has loaded, the kept adapter is reattached, so the
        // old rows show until the next request returns.
        if (adapter != null) {
            roomListView.setAdapter(adapter);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onLoadNextPage(int pos, LoadMoreLayout loadMoreLayout) {
        Log.i(TAG, "onLoadNextPage startPos=" + pos);

        // The presenter receives the position and the template and works out which page comes
        // next.
        presenter.loadNextPage(pos, PARAM);
    }


    @Override
    public String getTitle() {
        return "关注";
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
