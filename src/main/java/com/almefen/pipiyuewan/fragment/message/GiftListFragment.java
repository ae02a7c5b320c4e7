/*
 * Lists gift records for one configuration: a request template, a tab title and a send-mode flag
 * that GiftInfoAdapter receives. newInstance stores all three in arguments, and onCreate reads
 * them back before creating the GiftInfoPresenter. onCreateView requests page 1 with the spinner
 * on. update(GiftListDataBean) replaces the rows, appendData adds to them, and onLoadNextPage
 * forwards the scroll position to the presenter. Unlike the other lists, becoming visible triggers
 * no request.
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
import com.almefen.pipiyuewan.adapter.GiftInfoAdapter;
import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.bean.GiftListDataBean;
import com.almefen.pipiyuewan.core.room.bean.VoiceRoomGiftRecordInfo;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.GiftInfoPresenter;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {


    private GiftInfoAdapter adapter;
    private View contentView;
    private GiftInfoPresenter presenter;
    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * title, param and isSendMode are filled by newInstance and filled again from the arguments in
     * onCreate.
     */
    String title;
    String param;
    boolean isSendMode;
    private String TAG = "GiftListFragment";

    /**
     * Fields are set directly and also stored in the arguments, so they are restored in onCreate
     * if the system recreates the fragment.
     */
    public static GiftListFragment newInstance(String param, String title, boolean isSendMode) {
        GiftListFragment listFragment = new GiftListFragment();
        listFragment.param = param;
        listFragment.title = title;
        listFragment.isSendMode = isSendMode;
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putString("title", title);
        args.putBoolean("isSendMode", isSendMode);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            param = args.getString("param");
            title = args.getString("title");
            isSendMode = args.getBoolean("isSendMode");
        }
        presenter = new GiftInfoPresenter(getContext(), this);
        presenter.onCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_gift_list, container, false);
        roomListView = contentView.findViewById(R.id.room_list_view);
        swipeRefreshLayout = contentView.findViewById(R.id.refresh_widget);

        initRefreshView();
        initRecycleView();
        // The request is made here rather than in onVisible, so each view rebuild reloads page 1.
        requestDataIfNeed();
        return contentView;
    }


    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void showNoMoreView() {
        // This needs the adapter, which update creates.
        adapter.showNoMore();
    }

    @Override
    public void showEmptyView() {
        // Uses BaseFragment's default empty view instead of passing a drawable as the sibling
        // lists do.
        super.showEmptyView();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }

    private void requestDataIfNeed() {
        setRefreshing(true);
        presenter.request(1, param);
    }

    @Override
    public void update(FollowDataBean dataBean) {
    }

    public void update(GiftListDataBean dataBean) {

        List<VoiceRoomGiftRecordInfo> itemBeanList = new ArrayList<>();
        itemBeanList.addAll(dataBean.getGiftList());
        // A trailing null is added after the records, so the adapter always holds one entry more
        // than the gift list.
        itemBeanList.add(null);

        if (adapter == null) {
            adapter = new GiftInfoAdapter(getContext(), isSendMode, itemBeanList);
            adapter.setLoadMoreListener(this);
        }
        // After a view rebuild the RecyclerView has no adapter, so the kept one is attached again;
        // otherwise the call is skipped.
        if (roomListView.getAdapter() != adapter) {
            roomListView.setAdapter(adapter);
        }

        adapter.setData(itemBeanList);
        adapter.notifyDataSetChanged();
    }

    public void appendData(GiftListDataBean dataBean) {

        // Appending needs a first page, because without an adapter there is nothing to add to.
        if (dataBean==null||adapter==null){
            return;
        }
        List<VoiceRoomGiftRecordInfo> itemBeanList = new ArrayList<>();
        itemBeanList.addAll(dataBean.getGiftList());
        itemBeanList.add(null);
        // A size of 1 means only the trailing null is present. With 0 gifts, the no-more view is
        // shown; with 5 gifts, 6 entries, including a new null, go to addData.
        if (itemBeanList.size()==1){
            showNoMoreView();
            Log.i(TAG, "appendData size=0");
            return;
        }
        Log.i(TAG, "appendData size="+itemBeanList.size());
        adapter.addData(itemBeanList);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setRefreshing(boolean isRefresh) {
        if (swipeRefreshLayout!=null) {
            swipeRefreshLayout.setRefreshing(isRefresh);
        }
    }

    private void initRefreshView() {
        // The pull gesture is off, so the spinner is driven only by setRefreshing and the listener
        // below is not reached by a pull.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setNestedScrollingEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.request(1, param);
            }
        });
        swipeRefreshLayout.setProgressViewOffset(true, -90, 100);
        swipeRefreshLayout.setColorSchemeResources(R.color.select_color);
    }

    private void initRecycleView() {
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

        // The presenter receives the position and the stored template and decides which page to
        // load.
        presenter.loadNextPage(pos, param);
    }


    @Override
    public Fragment asFragment() {
        return this;
    }


}
