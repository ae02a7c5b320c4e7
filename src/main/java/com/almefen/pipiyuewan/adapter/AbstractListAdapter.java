package com.almefen.pipiyuewan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.fragment.room.LoadMoreLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter over a list of T. Every non-null item is a plain row (view type 1)
 * made by createCustomViewHolder and filled by bindCustomViewHolder; a null item is the load-more
 * footer (a LoadMoreLayout). When the footer is bound while more pages may exist, the
 * OnLoadMoreListener is asked for the next page with the footer's position. Subclasses may add
 * their own view types (2, 3, ...) by overriding getItemViewType/onCreateViewHolder.
 */
public abstract class AbstractListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "AbstractListAdapter";

    /** View type of a plain row. */
    public static final int VIEW_TYPE_ITEM = 1;
    /** View type of the null item, the load-more footer. */
    public static final int VIEW_TYPE_LOAD_MORE = 0;

    protected Context context;
    protected List<T> list = new ArrayList<>();

    private OnLoadMoreListener loadMoreListener;
    /** Set by showNoMore, cleared by showLoading and by new data. */
    protected boolean noMore;
    protected String noMoreText;
    /** True from asking the listener for a page until data or a footer state arrives. */
    protected boolean loadingMore;

    public AbstractListAdapter(Context context, List<T> list) {
        this.context = context;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadNextPage(int startPos, LoadMoreLayout layout);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public abstract ItemViewHolder createCustomViewHolder(ViewGroup parent);

    public abstract void bindCustomViewHolder(ItemViewHolder<T> holder, int position);

    /** Replaces all items (copied, so the caller's list stays its own). */
    public void setData(List<T> data) {
        List<T> copy = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        list.clear();
        list.addAll(copy);
        loadingMore = false;
        noMore = false;
    }

    /**
     * Appends a page. A trailing null footer already in the list is dropped first, so a page that
     * ends with its own null keeps a single footer at the end.
     */
    public void addData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (!list.isEmpty() && list.get(list.size() - 1) == null) {
            list.remove(list.size() - 1);
        }
        list.addAll(data);
        loadingMore = false;
        noMore = false;
    }

    public void clear() {
        list.clear();
        loadingMore = false;
    }

    public List<T> getDatas() {
        return list;
    }

    public T getItemData(int position) {
        return list.get(position);
    }

    /** Footer stops asking for pages and shows its no-more text. */
    public void showNoMore() {
        showNoMore(null);
    }

    public void showNoMore(String content) {
        noMore = true;
        noMoreText = content;
        loadingMore = false;
        notifyFooterChanged();
    }

    /** Footer shows its spinner again and asks for pages when reached. */
    public void showLoading() {
        noMore = false;
        loadingMore = false;
        notifyFooterChanged();
    }

    private void notifyFooterChanged() {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == null) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) == null ? getLoadMoreViewType() : VIEW_TYPE_ITEM;
    }

    protected int getLoadMoreViewType() {
        return VIEW_TYPE_LOAD_MORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == getLoadMoreViewType()) {
            return createLoadMoreViewHolder(parent);
        }
        return createCustomViewHolder(parent);
    }

    protected RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.widget_load_more, parent, false);
        return new LoadMoreViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindCustomViewHolder((ItemViewHolder<T>) holder, position);
        } else {
            bindLoadMoreViewHolder(holder, position);
        }
    }

    protected void bindLoadMoreViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoadMoreLayout layout = (LoadMoreLayout) holder.itemView;
        if (noMore) {
            if (noMoreText == null) {
                layout.showNoMore();
            } else {
                layout.showNoMore(noMoreText);
            }
            return;
        }
        ProgressBar progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        layout.showLoading();
        if (loadMoreListener != null && !loadingMore) {
            loadingMore = true;
            loadMoreListener.onLoadNextPage(position, layout);
        }
    }

    /** A footer scrolled away may ask again when it comes back (a failed page is retried). */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (!(holder instanceof ItemViewHolder)) {
            loadingMore = false;
        }
    }

    static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        LoadMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder of a plain row; subclasses bind through bind(item) or bind(item, position).
     */
    public static class ItemViewHolder<T> extends RecyclerView.ViewHolder {

        public View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
        }

        public void bind(T data) {
        }

        public void bind(T data, int position) {
            bind(data);
        }
    }
}
