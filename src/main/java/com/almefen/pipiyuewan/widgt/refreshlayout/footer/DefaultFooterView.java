package com.almefen.pipiyuewan.widgt.refreshlayout.footer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

import net.z0kai.kkrefreshlayout.IFooterView;

/**
 * 功能：默认底部加载更多View. Shows a spinner while the next page loads and the no-more text once
 * the list has ended; pulling up 40dp starts a load, and a load also starts by itself when the
 * list is scrolled to within 40dp of its end.
 */
public class DefaultFooterView extends FrameLayout implements IFooterView {

    private final int loadMoreSize;
    private ProgressBar mProgressBar;
    private TextView mNoMoreView;

    public DefaultFooterView(@NonNull Context context) {
        this(context, null);
    }

    public DefaultFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadMoreSize = (int) (40 * context.getResources().getDisplayMetrics().density);
        LayoutInflater.from(context).inflate(R.layout.item_list_new_footer, this);
        mProgressBar = findViewById(R.id.progress_bar);
        mNoMoreView = findViewById(R.id.widget_footer_no_more);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getMaxSize() {
        return loadMoreSize * 2;
    }

    @Override
    public int getMinLoadMoreSize() {
        return loadMoreSize;
    }

    @Override
    public int getLoadingSize() {
        return loadMoreSize;
    }

    @Override
    public void onScroll(float v) {
    }

    @Override
    public void showLoading() {
        mNoMoreView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void showNoMore() {
        mProgressBar.setVisibility(View.GONE);
        mNoMoreView.setVisibility(View.VISIBLE);
    }

    @Override
    public int autoLoadOnEndSize() {
        return loadMoreSize;
    }
}
