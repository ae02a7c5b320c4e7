/*
 * Shows the user's blacklist as a single unpaged list. onCreateView inflates the shared
 * follow-list layout, sets up the spinner and the RecyclerView, and then fetches
 * "user/getBlacklist" through RoomService directly, with no presenter. A reply with code 200 and
 * at least one entry goes to update. Any other reply, an empty list or an IO failure shows the
 * empty view. The adapter is kept in a field, so later replies refill the same adapter rather than
 * building a new one.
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

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.adapter.BlackListAdapter;
import com.almefen.pipiyuewan.bean.BlackListDataBean;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.RoomService;

import java.io.IOException;

public class BlackListFragment extends BaseFragment implements AbstractListAdapter.OnLoadMoreListener {


    /**
     * Built on the first non-empty reply and kept for the fragment's life, so it outlives any view
     * rebuilt by a later onCreateView.
     */
    private BlackListAdapter adapter;
    private View contentView;
    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "FollowListFragment";
    /**
     * The request path has no page slot, so the whole blacklist arrives in one reply.
     */
    private String PARAM = "user/getBlacklist";



    public static BlackListFragment newInstance() {

        return new BlackListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        roomListView = contentView.findViewById(R.id.room_list_view);
        swipeRefreshLayout = contentView.findViewById(R.id.refresh_widget);

        initRefreshView();
        initRecycleView();
        requestDataIfNeed();
        return contentView;
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.icon_friend_empty);
    }

    /**
     * Runs on every onCreateView, so each time the view is rebuilt the list is fetched again. The
     * spinner is turned on here, and both the success and failure paths turn it off.
     */
    private void requestDataIfNeed() {
        setRefreshing(true);

        RoomService.request(PARAM, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Log.i("BlackListFragment",e.toString());
                setRefreshing(false);
                // On an IO failure the refresh spinner is stopped and the empty view is shown.
                showEmptyView();
            }

            @Override
            public void onSuccess(JSONObject jo) {
                Log.i("BlackListFragment",jo.toJSONString());
                setRefreshing(false);
                // Only code 200 counts as success. Any other code shows the empty view and logs
                // the reply's desc text.
                if (jo.getInteger("code") == 200) {
                    JSONObject data = jo.getJSONObject("data");
                    BlackListDataBean dataBean = data.toJavaObject(BlackListDataBean.class);
                    // An empty list is treated like a failure: the empty view is shown and update
                    // is not called, so an existing adapter keeps its earlier rows.
                    if (dataBean.getBlackList()
                            .size()>0){
                        update(dataBean);
                    }else {
                        showEmptyView();
                    }

                } else {
                    showEmptyView();
                    Log.i("BlackListFragment", jo.getString("desc"));
                }
            }
        });
    }



    /**
     * On the first call this builds the adapter with the list and this fragment as its load-more
     * listener. Later calls clear it and reattach it if needed. Both paths then set the new list
     * and notify, so the rows always match the latest reply.
     */
    public void update(BlackListDataBean dataBean) {
        if (adapter == null) {
            adapter = new BlackListAdapter(getContext(), dataBean.getBlackList(), this);
            roomListView.setAdapter(adapter);
        } else {
            adapter.clear();
            // After a view rebuild, roomListView is a fresh RecyclerView with no adapter, so the
            // kept adapter must be attached again.
            if (roomListView.getAdapter() != adapter) {
                roomListView.setAdapter(adapter);
            }
        }
        adapter.setData(dataBean.getBlackList());
        adapter.notifyDataSetChanged();
    }


    public void setRefreshing(boolean isRefresh) {
        // swipeRefreshLayout is assigned only in onCreateView, so before that the call does
        // nothing.
        if (swipeRefreshLayout!=null) {
            swipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    private void initRefreshView() {
        // Disabling the layout turns off the pull gesture, so the spinner appears only through
        // setRefreshing, and the listener below is not reached by a pull.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        // The spinner scales in while moving from 90 px above the top to 100 px below it.
        swipeRefreshLayout.setProgressViewOffset(true, -90, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
        // This tells RecyclerView that changes to the data do not change its own size, so it can
        // skip measuring itself again on each notify.
        roomListView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(layoutManager);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onLoadNextPage(int pos, LoadMoreLayout loadMoreLayout) {
        Log.i(TAG, "onLoadNextPage startPos=" + pos);
    }


    public String getTitle() {
        return "黑名單";
    }

    @Override
    public Fragment asFragment() {
        return this;
    }
}
