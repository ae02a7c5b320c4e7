/*
 * Shows a ranking list fetched through a BaseRequestPresenter, with the top three users grouped
 * into one header row and an optional line about the viewer's own rank and its change. The query
 * string and the show-own-rank flag travel in the arguments; onCreate restores them, picks a
 * weekly or total title from the query and builds the presenter, which must exist before
 * onCreateView asks for data. Every onCreateView and every onVisible sends a request; a non-empty
 * result with error code 200 is rendered by update, and anything else shows the empty view. The
 * list has a single page, so load-more only reports no more.
 */
package com.almefen.pipiyuewan.fragment.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.adapter.RankAdapter;
import com.almefen.pipiyuewan.bean.FollowDataBean;
import com.almefen.pipiyuewan.bean.room.RankTopDataBean;
import com.almefen.pipiyuewan.bean.room.RankUserBean;
import com.almefen.pipiyuewan.fragment.room.BaseFragment;
import com.almefen.pipiyuewan.fragment.room.BaseRequestPresenter;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class RankListFragment extends BaseFragment implements IMessageView, AbstractListAdapter.OnLoadMoreListener {
    RecyclerView roomListView;

    private RankAdapter adapter;
    String param;
    String title;
    private BaseRequestPresenter<RankTopDataBean> presenter;
    private String TAG = "RankListFragment";

    private View contentView;
    TextView selfRank;
    boolean isShowUpDown =false;


    /**
     * Values are set on fields and also kept in the arguments, so they are restored if the system
     * recreates the fragment.
     */
    public static RankListFragment newInstance(String param,boolean isShowUpDown) {
        RankListFragment dataFragment = new RankListFragment();
        dataFragment.param = param;
        dataFragment.isShowUpDown = isShowUpDown;
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putBoolean("isShowUpDown", isShowUpDown);
        dataFragment.setArguments(args);
        return dataFragment;
    }

    public RankListFragment() {
        // Required empty publicConstructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments win over the fields; the field values serve only as defaults when a key is
            // absent.
            param = getArguments().getString("param", param);
            isShowUpDown = getArguments().getBoolean("isShowUpDown", isShowUpDown);
        }
        // A query containing "weekly" gets the weekly title, and any other query gets the total
        // title.
        title = getString(param.contains("weekly") ? R.string.home_rank_weekly : R.string.home_rank_total);
        presenter = new BaseRequestPresenter<RankTopDataBean>(getContext()) {
            @NotNull
            @Override
            public RankTopDataBean onParse(@NotNull JSONObject response) {
                // The bean comes from the "data" object and the error code from the top level, so
                // the callback can check both.
                RankTopDataBean data = response.getJSONObject("data").toJavaObject(RankTopDataBean.class);
                data.setErrorCode(response.getInteger("errorCode"));
                return data;
            }

            @NotNull
            @Override
            public RankTopDataBean createEmptyData() {
                return new RankTopDataBean();
            }

        };
        presenter.onCreate();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.fragment_rank_list, container, false);
        roomListView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        selfRank = (TextView) contentView.findViewById(R.id.self_rank);
        if(isShowUpDown){
            selfRank.setVisibility(View.VISIBLE);
        }
        else {
            selfRank.setVisibility(View.GONE);
        }
        initRecycleView();
        // The adapter outlives the view, so a recreated view shows the rows from the last update
        // until the new response arrives.
        if (adapter != null) {
            roomListView.setAdapter(adapter);
        }
        requestDataIfNeed();

        return contentView;
    }

    @Override

    public String getTitle() {
        return title;
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void showEmptyView() {
        // Hidden here; update shows it again when isShowUpDown is set.
        selfRank.setVisibility(View.GONE);
        showEmptyView(R.drawable.icon_friend_empty);

    }

    @Override
    public void setRefreshing(boolean refresh) {

    }

    @Override
    public void showNoMoreView() {

    }

    @Override
    public void update(FollowDataBean data) {

    }

    @Override
    public void onVisible() {
        super.onVisible();
        Log.i(TAG, "onVisible");
        requestDataIfNeed();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.i(TAG, "onInvisible");
    }


    private void requestDataIfNeed() {
        presenter.requestFromServer(param, new Function1<RankTopDataBean, Unit>() {
            @Override
            public Unit invoke(RankTopDataBean response) {
                // Both must hold: an empty rank with code 200, or rows with any other code, go to
                // the empty view.
                if (response.getRank().size() > 0 && response.getErrorCode() == 200) {
                    update(response);
                } else {
                    showEmptyView();

                }
                return null;
            }
        });
    }

    /**
     * Rebuilds the row list from scratch as one TopRankUser header followed by every rank entry
     * after the third. The first three entries are removed from the response's own rank list, so
     * this call changes the response. For a rank of five users the header holds users one to three
     * and the list has three rows: header, fourth, fifth; for two users it has one row, the header
     * holding both.
     */
    public void update(RankTopDataBean response) {
        hideEmptyView();

        List<RankUserBean> list = new ArrayList<>();

        if (selfRank != null) {
            selfRank.setVisibility(isShowUpDown ? View.VISIBLE : View.GONE);
            String text = "";
            // A positive change uses the rising wording; zero or negative uses the falling wording
            // with the absolute value, so -3 shows as 3.
            if (response.getChanged() > 0) {
                text = "，上升了" + response.getChanged() + "名";

            } else {
                text = "，下降了" + Math.abs(response.getChanged()) + "名";
            }
            selfRank.setText("我當前排" + response.getUserRank() + "名" + text);
        }

        TopRankUser top = new TopRankUser();

        if (response.getRank().size() > 0) {
            top.topUsers.add(response.getRank().remove(0));
        }
        if (response.getRank().size() > 0) {
            top.topUsers.add(response.getRank().remove(0));
        }
        if (response.getRank().size() > 0) {
            top.topUsers.add(response.getRank().remove(0));
        }
        // The header always takes index 0, even when the rank is empty and it holds no users.
        list.add(0, top);
        list.addAll(response.getRank());
        // The adapter and its load-more listener are created once, on the first response; later
        // calls only replace its data.
        if (adapter == null) {
            adapter = new RankAdapter(getContext(), list);
            adapter.setLoadMoreListener(this);
            roomListView.setAdapter(adapter);
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();


    }

    private void initRecycleView() {
        roomListView.setHasFixedSize(true);
        // 使用线性布局
        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        roomListView.setLayoutManager(layout);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //AbstractListAdapter.OnLoadMoreListener
    @Override
    public void onLoadNextPage(int recentLastRoomPos, LoadMoreLayout layout) {
        Log.i(TAG, "onLoadNextPage startPos=" + recentLastRoomPos);

        // The rank comes whole with the first load, so there is no further page.
        adapter.showNoMore();

    }

    /**
     * Header row object for the adapter, carrying up to three leading users in rank order.
     */
    public class TopRankUser extends RankUserBean {
        public List<RankUserBean> topUsers = new ArrayList<>();
    }


}
