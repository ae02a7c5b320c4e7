/*
 * Shows the community article list in a RecyclerView with pull-to-refresh and paging, driven by a
 * CommunityFragmentPresenter that onCreate builds with this fragment and onDestroy releases. The
 * first onVisible asks for a reset load, pull-to-refresh calls refreshData, and reaching the
 * adapter's load-more row calls loadNextPage. Results come back through the public methods:
 * updateView replaces the list, appendData adds a page, updateNoMoreView marks the end, and
 * setRefreshing turns the spinner on or off. Views exist only after onCreateView, so the methods
 * that touch the spinner check it for null first.
 */
package com.almefen.pipiyuewan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.adapter.CommunityListAdapter;
import com.almefen.pipiyuewan.bean.room.CommunityBean1;
import com.almefen.pipiyuewan.bean.room.CommunityItemBean1;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.CommunityFragmentPresenter;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;
import com.almefen.pipiyuewan.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment implements AbstractListAdapter.OnLoadMoreListener {

    private String TAG = "CommunityFragment";
    private View contentView;

    RecyclerView roomListView;

    CommunityListAdapter adapter;

    SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    private CommunityFragmentPresenter presenter;

    /**
     * Cleared after the first onVisible, so only that first showing triggers a reset load; later
     * show and hide cycles keep the current list.
     */
    private boolean isFirstVisible = true;

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before onCreateView, so it already exists when the first
        // visibility change or an error retry calls requestData.
        presenter = new CommunityFragmentPresenter(getContext(),this);
        presenter.onCreate();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_community_layout, container, false);
        roomListView = contentView.findViewById(R.id.room_list);
        swipeRefreshLayout = contentView.findViewById(R.id.refresh);
        initRefreshView();
        initRecycleView();
        return contentView;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        if (isFirstVisible) {
            requestData(true);
            isFirstVisible = false;
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    public void updateView(CommunityBean1 bean) {
        List<CommunityItemBean1> list = new ArrayList<>();
        list.addAll(bean.getData().getArticles());
        list.add(null);//代表加载更多view
        Log.i("CommunityFragment", "update Community View size=" + list.size());
        // The adapter and its load-more listener are set up once and then reused; later calls only
        // replace its data with setData.
        if (adapter == null) {
            adapter = new CommunityListAdapter(getContext(), list);
            adapter.setLoadMoreListener(this);
        }
        adapter.setData(list);
        roomListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void appendData(CommunityBean1 bean) {
        List<CommunityItemBean1> list = new ArrayList<>();
        list.addAll(bean.getData().getArticles());
        list.add(null);
        // A page that arrives before updateView has created the adapter is dropped. Each appended
        // page keeps its own trailing null, the same load-more marker that updateView appends.
        if (adapter != null) {
            adapter.addData(list);
            adapter.notifyDataSetChanged();
        }
    }


    public void updateNoMoreView(){
        // Expects updateView to have created the adapter already, since the adapter is used here
        // without a null check.
        adapter.showNoMore();
    }

    @Override
    public void onClickError() {
        super.onClickError();
        // A retry after an error hides the empty view and reloads from the first page, the same
        // reset request as the first showing.
        hideEmptyView();
        requestData(true);
    }

    private void requestData(boolean reset) {
        // The spinner is missing until onCreateView runs, so it and the presenter are each checked
        // before use.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        if (presenter != null) {
            presenter.request(reset);
        }
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }


    private void initRefreshView() {
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    presenter.refreshData();
                }
            }
        });

        // The spinner is scaled as it moves from 100 px above the top to 100 px below it.
        swipeRefreshLayout.setProgressViewOffset(true, -100, 100);

        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
        // Tells RecyclerView that item changes never resize the list view itself, which lets it
        // skip a full relayout.
        roomListView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(manager);
    }

    @Override
    public int onGetActionBarHeight() {
        // The action bar height is a fixed 50 dp, converted to pixels for the current context.
        return (int) CommonUtils.dpToPixel(50.0F, getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onLoadNextPage(int currentPage, LoadMoreLayout loadMoreLayout) {
        if (presenter != null) {
            presenter.loadNextPage();
        }
    }
}
