package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.room.LoadMoreNewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for lists that live in a pull-to-refresh layout. It starts empty and takes pages
 * through setNewData/addNewData; the refresh layout around it asks for the next pages. A null item
 * is the load-more footer, here a LoadMoreNewLayout of view type 2 (a grid gives it the whole row)
 * showing its spinner, or its no-more state after showNoMore.
 */
public abstract class AbstractRefreshListAdapter<T> extends AbstractListAdapter<T> {

    /** View type of the null item, the load-more footer. */
    public static final int VIEW_TYPE_FOOTER = 2;

    public AbstractRefreshListAdapter(Context context) {
        super(context, new ArrayList<T>());
    }

    public interface OnNewLoadMoreListener {
        void onLoadNextPage(int skip, LoadMoreNewLayout layout);
    }

    /** Replaces the items and redraws the list. */
    public void setNewData(List<T> data) {
        setData(data);
        notifyDataSetChanged();
    }

    /** Appends a page (a trailing footer is kept single) and redraws the list. */
    public void addNewData(List<T> data) {
        addData(data);
        notifyDataSetChanged();
    }

    /** True when the list holds no item other than a footer. */
    public boolean isEmptyData() {
        for (T item : list) {
            if (item != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLoadMoreViewType() {
        return VIEW_TYPE_FOOTER;
    }

    @Override
    protected RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_load_more_new, parent, false);
        return new LoadMoreViewHolder(view);
    }

    @Override
    protected void bindLoadMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoadMoreNewLayout layout = (LoadMoreNewLayout) holder.itemView;
        if (noMore) {
            layout.showNoMore();
            return;
        }
        layout.showLoading();
    }
}
