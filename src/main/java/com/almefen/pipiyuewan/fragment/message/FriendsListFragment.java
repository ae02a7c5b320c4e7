/*
 * Shows the user's friends below a fixed friend-request row, and marks pending friend applications
 * with the adapter's red point. A FollowPresenter loads friend pages from PARAM on visibility, on
 * pull-to-refresh and on load-more, and feeds them into update. A second, anonymous
 * BaseRequestPresenter fetches the first page of friend applications. sync runs after every update
 * and on each ApplayEvent, and uses that reply only to show or hide the red point. The list rows
 * are always the request row first, then the friends, then a trailing null.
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
import com.almefen.pipiyuewan.adapter.FollowAdapter;
import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.bean.FollowItemBean;
import com.almefen.pipiyuewan.bean.room.FriendApplayData;
import com.almefen.pipiyuewan.bean.room.FriendApplayItemBean;
import com.almefen.pipiyuewan.core.room.event.ApplayEvent;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.BaseRequestPresenter;
import com.almefen.pipiyuewan.fragment.room.FollowPresenter;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;
import com.almefen.pipiyuewan.util.FP;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public class FriendsListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {


    private FollowAdapter adapter;
    private View contentView;
    private FollowPresenter presenter;
    /**
     * This presenter's reply drives only the red point and never adds list rows.
     */
    private BaseRequestPresenter<FriendApplayData> applayPrisenter;

    RecyclerView roomListView;
    SwipeRefreshLayout swipeRefreshLayout;
    private String TAG = "RoomListFragment";
    /**
     * This template is static, so all instances share it. Its %d slot takes the page number.
     */
    private static String PARAM = "friend/myFriends?pageNo=%d";

    public static com.almefen.pipiyuewan.fragment.message.FriendsListFragment newInstance() {

        return new com.almefen.pipiyuewan.fragment.message.FriendsListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new FollowPresenter(getContext(), this);
        presenter.onCreate();

        // createEmptyData returns data whose list is empty rather than null. onParse maps the
        // reply's data object onto FriendApplayData.
        applayPrisenter = new BaseRequestPresenter<FriendApplayData>(getContext()) {
            @NotNull
            @Override
            public FriendApplayData createEmptyData() {
                FriendApplayData data = new FriendApplayData();
                data.setList(new ArrayList<>());
                return data;
            }

            @NotNull
            @Override
            public FriendApplayData onParse(@NotNull JSONObject jo) {

                return jo.getJSONObject("data").toJavaObject(FriendApplayData.class);
            }
        };
        applayPrisenter.onCreate();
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
        adapter.showNoMore("暫無更多好友~");
    }

    @Override
    public void showEmptyView() {
        showEmptyView(R.drawable.icon_friend_empty);
    }


    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }


    /**
     * EventBus delivers the event on the main thread, so sync may touch the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveApplay(ApplayEvent event) {
        sync();
    }

    private void sync() {
        // Only the first page of applications is checked. The lambda returns null because it
        // implements Kotlin's Function1 returning Unit from Java.
        applayPrisenter.requestFromServer("friend/myFriendApplies?pageNo=1", data -> {

            // Applications are checked in order. Result 1 or 2 hides the red point and the loop
            // continues; the first other result shows it and stops. For example, [1, 0, 2] ends
            // with the point shown, [1, 2] ends with it hidden, and an empty list leaves it
            // unchanged.
            for (FriendApplayItemBean bean : data.getList()) {
                if (bean.getResult() == 1 || bean.getResult() == 2) {
                    if (adapter != null) {
                        adapter.hideRedPoint();
                    }
                } else {
                    if (adapter != null) {
                        adapter.showRedPoint();
                    }
                    return null;
                }
            }
            return null;
        });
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
        List<FollowItemBean> itemBeanList = new ArrayList<>();
        // The request row always comes first. getUnreadReqCount returns 0, so its count is 0.
        itemBeanList.add(new AddFriendReq(getUnreadReqCount()));
        // If FP.empty is true for the records, the list is just the request row followed by the
        // trailing null.
        if (!FP.empty(dataBean.getRecords())) {
            itemBeanList.addAll(dataBean.getRecords());
        }
        itemBeanList.add(null);
        if (adapter == null) {
            adapter = new FollowAdapter(getContext(), itemBeanList);
            adapter.setLoadMoreListener(this);
        }
        // The adapter is attached on every update, because initRecycleView does not attach it;
        // this covers a RecyclerView rebuilt by a later onCreateView.
        roomListView.setAdapter(adapter);
        adapter.setData(itemBeanList);
        adapter.notifyDataSetChanged();

        // sync runs after each list refresh so the red point state is applied again on the
        // adapter.
        sync();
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
        swipeRefreshLayout.setColorSchemeResources(com.almefen.pipiyuewan.R.color.select_color);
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

        presenter.loadNextPage(pos, PARAM);
    }


    @Override
    public String getTitle() {
        return "好友";
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    private int getUnreadReqCount() {
        // This always yields 0, so every AddFriendReq starts with count 0.
        return 0;
    }

    /**
     * A FollowItemBean subtype used as the first list row. As a non-static inner class, each
     * instance holds a reference to its fragment.
     */
    public class AddFriendReq extends FollowItemBean {
        public int count = 0;

        public AddFriendReq(int count) {
            this.count = count;
        }
    }
}
