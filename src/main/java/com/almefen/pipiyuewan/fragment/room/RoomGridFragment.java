/*
 * A room-list tab of RoomFragment shown as sections (RoomGridAdapter): one per sub tab that has
 * rooms, its title over a grid of room tiles. setData gives the tab as room/index sent it, shown
 * as is (nothing sent: page 1 is asked for when the view is made). Pull-to-refresh asks
 * RoomListFragmentPresenter for page 1 again; reaching the end of the list (the null item, the
 * load-more footer) asks for the next page, whose sections are added below, until a page without
 * rooms shows the no-more footer.
 */
package com.almefen.pipiyuewan.fragment.room;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.adapter.AbstractListAdapter;
import com.almefen.pipiyuewan.adapter.RoomGridAdapter;
import com.almefen.pipiyuewan.bean.room.SecondTabBean;
import com.almefen.pipiyuewan.bean.room.ThirdTabBean;

import java.util.ArrayList;
import java.util.List;

public class RoomGridFragment extends BaseFragment implements IRoomListView, AbstractListAdapter.OnLoadMoreListener {

    /** The page number goes in; every sub tab comes back with that page of its rooms. */
    private static final String PARAM = "room/listLatestWithBanner?catgory=0&pageNo=%d";

    private RoomListFragmentPresenter presenter;
    private SwipeRefreshLayout refreshLayout;
    private RoomGridAdapter adapter;
    @Nullable
    private SecondTabBean data;
    private String title = "";
    /** The last page shown. */
    private int pageNo = 1;

    public static RoomGridFragment newInstance() {
        return new RoomGridFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        View contentView = inflater.inflate(R.layout.fragment_room_grid, parent, false);
        presenter = new RoomListFragmentPresenter(getContext(), this);
        presenter.onCreate();
        RecyclerView list = contentView.findViewById(R.id.room_grid_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RoomGridAdapter(getContext(), null);
        adapter.setLoadMoreListener(this);
        list.setAdapter(adapter);
        refreshLayout = contentView.findViewById(R.id.room_grid_refresh);
        refreshLayout.setColorSchemeResources(R.color.select_color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.request(1, PARAM);
            }
        });
        if (data != null && !sectionsWithRooms(data).isEmpty()) {
            updateData(data);
        } else {
            setRefreshing(true);
            presenter.request(1, PARAM);
        }
        return contentView;
    }

    private static List<ThirdTabBean> sectionsWithRooms(SecondTabBean bean) {
        List<ThirdTabBean> sections = new ArrayList<>();
        for (ThirdTabBean tab : bean.getSubTabs()) {
            if (!tab.getRooms().isEmpty()) {
                sections.add(tab);
            }
        }
        return sections;
    }

    @Override
    public void setData(SecondTabBean data) {
        this.data = data;
        setTitle(data.getTitle());
        if (adapter != null) {
            updateData(data);
        }
    }

    @Override
    public void updateData(SecondTabBean data) {
        pageNo = 1;
        List<ThirdTabBean> sections = sectionsWithRooms(data);
        if (sections.isEmpty()) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            showEmptyView(R.drawable.list_empty_tips, "當前列表為空~創建房間試試~");
            return;
        }
        hideEmptyView();
        sections.add(null);
        adapter.showLoading();
        adapter.setData(sections);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void appendData(SecondTabBean data) {
        List<ThirdTabBean> sections = sectionsWithRooms(data);
        if (sections.isEmpty()) {
            showNoMoreView();
            return;
        }
        pageNo++;
        sections.add(null);
        adapter.addData(sections);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadNextPage(int startPos, LoadMoreLayout layout) {
        presenter.loadNextPage(pageNo + 1, PARAM);
    }

    @Override
    public void onClickError() {
        super.onClickError();
        hideEmptyView();
        setRefreshing(true);
        presenter.request(1, PARAM);
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(isRefreshing);
        }
    }

    @Override
    public void showNoMoreView() {
        adapter.showNoMore();
    }

    @Override
    public Fragment asFragment() {
        return this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }
}
