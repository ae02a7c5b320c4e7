/*
 * Serves as the library's pull-to-refresh header: a FrameLayout that inflates a layout and drives
 * one progress bar. Two flags track its state. onScroll enters the pulling state once per pull
 * unless a refresh is running, startRefresh marks refreshing, and stopRefresh clears both flags so
 * the next pull starts over. The trigger distance and the resting height while refreshing are the
 * same 30 dp constant.
 */
package com.almefen.pipiyuewan.widgt.refreshlayout.header;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.util.DimensionUtil;

import net.z0kai.kkrefreshlayout.IHeaderView;

/**
 * 功能：默认头部刷新View
 */
public class DefaultHeaderView extends FrameLayout implements IHeaderView {
    /**
     * Computed once when the class loads, using the application's base context, so the application
     * instance must already exist when this header is first used.
     */
    private static final int REFRESH_TRIGGER_HEIGHT = (int) DimensionUtil.dpToPx(VactorApplication.getInstance()
            .getBaseContext(), 30.0F);
    private ProgressBar mProgressBar;
    private ImageView mIvLoading;
    private boolean mIsShowingPulling, mIsRefreshing;

    public DefaultHeaderView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DefaultHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.

                from(context).

                inflate(R.layout.item_list_new_footer,

                        this);
        // The inflated layout must contain a progress_bar view, because every later state change
        // acts only on mProgressBar.
        mProgressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMinRefreshSize() {
        return REFRESH_TRIGGER_HEIGHT;
    }

    @Override
    public int getRefreshingSize() {
        return REFRESH_TRIGGER_HEIGHT;
    }

    @Override
    public void onScroll(float v) {
        // While refreshing, scroll updates are dropped so pulling cannot overwrite the refreshing
        // state.
        if (mIsRefreshing) {
            return;
        }
        showPulling();
    }

    @Override
    public void startRefresh() {
        mIsRefreshing = true;
        showRefreshing();
    }

    private void showPulling() {
        // Only the first onScroll of a pull touches the progress bar. Later calls return here
        // until stopRefresh or showRefreshing clears the flag.
        if (mIsShowingPulling) {
            return;
        }
        mIsShowingPulling = true;
        mProgressBar.setIndeterminate(true);
    }

    private void showRefreshing() {
        mIsShowingPulling = false;
        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void stopRefresh() {
        // Clearing both flags returns the header to idle, so the next pull shows pulling again.
        // The progress bar is left in indeterminate mode.
        mIsRefreshing = false;
        mIsShowingPulling = false;
    }

    @Override
    public View getView() {
        return this;
    }
}
