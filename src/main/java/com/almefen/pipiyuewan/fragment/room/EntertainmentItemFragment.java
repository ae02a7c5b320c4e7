/*
 * Shows the rooms of one entertainment sub-tab, identified by a tab id taken from saved state or
 * arguments, as a pull-to-refresh list with paging. Each response carries the whole sub-tab list.
 * refreshData picks the entry that is flagged selected and also matches this id. initRecycleView
 * then builds the adapter and layout for that tab's style and shows either the rooms or the empty
 * view. updateData replaces the rows. appendData adds a page and advances mPageNo only when rooms
 * arrive. The presenter lives from onCreateView to onDestroy.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractRefreshListAdapter;
import com.almefen.pipiyuewan.adapter.EntertainmentAdapter;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.RoomBean;
import com.almefen.pipiyuewan.bean.room.SecondTabBean;
import com.almefen.pipiyuewan.bean.room.ThirdTabBean;
import com.almefen.pipiyuewan.util.CommonUtils;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.widgt.refreshlayout.VHRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 娱乐房间二级tab list
 */
public class EntertainmentItemFragment extends BaseFragment implements IRoomListView, AbstractRefreshListAdapter.OnNewLoadMoreListener{

    RecyclerView roomListView;

    VHRefreshLayout swipeRefreshLayout;

    ThirdTabBean mTabBean;

    /**
     * Last page shown. Refresh resets it to 1, and load-more asks for the page after it.
     */
    private int mPageNo = 1;

    private EntertainmentPresenter presenter;

    /**
     * Template with category and page placeholders; mtabId and the page number are passed to the
     * presenter alongside it.
     */
    private static String PARAM = "room/listLatestWithBanner?catgory=%d&pageNo=%d";

    private View contentView;
    private static String TAG = "EntertainmentItemFragment";
    private EntertainmentAdapter entertainmentAdapter;
    private static final String KEY_NAV_INFO = "key_nav_info";
    /**
     * Style the adapter was last built for. -1 means none yet, so the first tab with any other
     * style triggers a build.
     */
    private int mStyle = -1;
    private GridLayoutManager gridLayoutManager;
    private GridMarginDecoration gridMarginDecoration;
    /**
     * Stays -1 until read from saved state or arguments, and onSaveInstanceState does not save it
     * while it is -1.
     */
    private Long mtabId = -1L;

    public static EntertainmentItemFragment newInstance(Long tabId) {
        EntertainmentItemFragment fragment = new EntertainmentItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("tabId", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over arguments, so a recreated page keeps the id it was
        // showing.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("tabId")) {
            mtabId = savedInstanceState.getLong("tabId");
        } else {
            if (getArguments() != null) {
                mtabId = getArguments().getLong("tabId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mtabId != -1) {
            outState.putLong("tabId", mtabId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_room_new_list, container, false);
        presenter = new EntertainmentPresenter(getContext(), this);
        presenter.onCreate();
        roomListView = contentView.findViewById(R.id.room_list);
        swipeRefreshLayout = contentView.findViewById((R.id.lp_refresh_layout));
        initRefreshView();
        initRecycleView();
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests only while no adapter exists, that is, before any tab data has been applied.
        if (entertainmentAdapter == null) {
            reqTabData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible retries only when an adapter exists but holds no rooms. The case with
        // no adapter is handled by onViewCreated.
        if (isVisibleToUser && entertainmentAdapter != null && entertainmentAdapter.isEmptyData()) {
            reqTabData();
        }
    }

    private void reqTabData() {
        Log.d(TAG, "reqTabData mtabId: " + mtabId + " mPageNo: " + mPageNo);
        if (presenter != null) {
            presenter.request(mtabId, mPageNo, PARAM);
        }
    }

    private void initRefreshView() {
        mPageNo = 1;
        swipeRefreshLayout.setLoadMoreEnable(false);
        swipeRefreshLayout.setRefreshListener(new VHRefreshLayout.VHRefreshLayoutListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1. When offline it only ends the refresh and load-more
                // states and sends no request.
                mPageNo = 1;
                if (CommonUtils.isNetworkConnected(getContext())) {
                    reqTabData();
                } else {
                    finishRefreshAndLoadMore();
                }
            }

            @Override
            public void onLoadMore() {
                Log.d(TAG, "onLoadMore mtabId: " + String.valueOf(mtabId) + " mPageNo: " + mPageNo);

                // Asks for the page after mPageNo. mPageNo itself moves only when appendData
                // receives rooms.
                presenter.loadNextPage(mtabId, mPageNo + 1, PARAM);
            }
        });
    }

    private void finishRefreshAndLoadMore() {
        swipeRefreshLayout.finishLoadMore();
        swipeRefreshLayout.finishRefresh();
    }

    private void initRecycleView(){
        // The adapter and layout manager are rebuilt only when the tab's style differs from the
        // last one built. Style 2 gets a two-column grid, and any other style gets a vertical
        // list.
        if (mTabBean != null && mStyle != mTabBean.getStyle()) {
            mStyle = mTabBean.getStyle();
            entertainmentAdapter = new EntertainmentAdapter(getContext(), mStyle);
            roomListView.setAdapter(entertainmentAdapter);
            if (mStyle == 2) {
                gridLayoutManager = new GridLayoutManager(getContext(), 2);
                roomListView.setLayoutManager(gridLayoutManager);

                int marginTb = PixelUtil.dp2Px(VactorApplication.getInstance().getBaseContext(), 8);
                int marginTB2 = PixelUtil.dp2Px(VactorApplication.getInstance().getBaseContext(), 6);
                // Removes the previous grid decoration before adding the new one, so margins do
                // not stack up across rebuilds.
                roomListView.removeItemDecoration(gridMarginDecoration);
                gridMarginDecoration = new GridMarginDecoration(getContext(),
                    0, marginTb, 0, marginTB2);
                roomListView.addItemDecoration(gridMarginDecoration);
                setSpanSizeLookup(gridLayoutManager);
            } else {
                roomListView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                roomListView.setLayoutManager(linearLayoutManager);
            }
        }
        if (mTabBean != null) {
            // Copies the tab's rooms into a new list before handing it to the adapter.
            List<RoomBean> roomList = new ArrayList<>();
            roomList.addAll(mTabBean.getRooms());
            entertainmentAdapter.setNewData(roomList);
        }
        if(entertainmentAdapter == null || entertainmentAdapter.isEmptyData()){
            showEmptyView(R.drawable.list_empty_tips, "當前列表為空~創建房間試試~");
        } else {
            hideEmptyView();
            // Load-more is switched on only when at least 6 rooms are shown. For example, 5 rooms
            // leave it off and 6 turn it on.
            if (entertainmentAdapter.getDatas().size() >= 6) {
                swipeRefreshLayout.setLoadMoreEnable(true);
            }
        }
    }

    private void setSpanSizeLookup(final GridLayoutManager layoutManager) {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = entertainmentAdapter.getItemViewType(position);
                // Items of view type 2 span the whole row, and other items take one of the two
                // columns.
                return 2 == type ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onClickError() {
        super.onClickError();
        // Tapping the error view hides it and repeats the request with the current mPageNo.
        hideEmptyView();
        reqTabData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void setData(@Nullable SecondTabBean data) {

    }

    @Override
    public void updateData(SecondTabBean data) {
        refreshData(data);
        initRecycleView();
        // Load-more stays on only when at least 6 rooms are shown, and this call also ends any
        // refresh in progress.
        setRefreshing(entertainmentAdapter != null && entertainmentAdapter.getDatas().size() >= 6);
    }

    private void refreshData(SecondTabBean data) {
        // A null response or an empty sub-tab list leaves mTabBean unchanged.
        if (data == null || data.getSubTabs().isEmpty()) {
            return;
        }
        List<ThirdTabBean> tabBeans = data.getSubTabs();

        for (ThirdTabBean tabBean: tabBeans) {
            // Only a tab that is both flagged selected and carries this page's id matches. If the
            // response has no such tab, mTabBean keeps its previous value.
            if (tabBean.getSelected() && mtabId.equals(tabBean.getTabId())) {
                mTabBean = tabBean;
                break;
            }
        }
    }

    @Override
    public void appendData(SecondTabBean data) {
        // Cleared first so that a response with no matching tab yields no rooms, instead of adding
        // the previous tab's rooms again.
        mTabBean = null;
        refreshData(data);
        List<RoomBean> roomList = new ArrayList<>();
        if (mTabBean != null) {
            roomList.addAll(mTabBean.getRooms());
        }

        // An empty page turns load-more off and leaves mPageNo unchanged.
        if (FP.empty(roomList)) {
            swipeRefreshLayout.setLoadMoreEnable(false);
            finishRefreshAndLoadMore();
            return;
        }

        entertainmentAdapter.addNewData(roomList);
        swipeRefreshLayout.setLoadMoreEnable(true);
        finishRefreshAndLoadMore();
        // The page is counted only after its rooms are added, so the next load-more asks for the
        // one after it.
        mPageNo++;
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setLoadMoreEnable(isRefreshing);
        finishRefreshAndLoadMore();
    }

    @Override
    public void showNoMoreView() {
        finishRefreshAndLoadMore();
        if (entertainmentAdapter == null || entertainmentAdapter.isEmptyData()) {
            showEmptyView(R.drawable.list_empty_tips, "當前列表為空~創建房間試試~");
        }
    }

    @Override
    public void onLoadNextPage(int skip, LoadMoreNewLayout layout) {
        // The page number here comes from the caller as skip, not from mPageNo.
        presenter.loadNextPage(mtabId, skip, PARAM);
    }
}
