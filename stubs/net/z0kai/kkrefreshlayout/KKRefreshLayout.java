/*
 * Stand-in for the pull-to-refresh layout of net.z0kai.kkrefreshlayout, which no registry
 * serves. It wraps one content view (its child from the layout file) between a header above and
 * a footer below (from obtainHeaderView/obtainFooterView unless set). Pulling the content down
 * while it is at its top shows the header; released past the header's minimum refresh size it
 * holds the header open and calls onRefresh until finishRefresh. Pulling up at the bottom shows
 * the footer; released past its minimum load-more size it calls onLoadMore until
 * finishLoadMore, and a scrolled RecyclerView content within the footer's autoLoadOnEndSize of
 * its end starts loading more by itself. With load more off the footer shows "no more" and
 * nothing loads; with refresh off the content can't be pulled down. startRefresh/startLoadMore
 * do the same from code.
 */
package net.z0kai.kkrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class KKRefreshLayout extends FrameLayout {

    private static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;
    private static final float DRAG_RATE = 0.5f;

    private IHeaderView headerView;
    private IFooterView footerView;
    private IPageView pageView;
    private KKRefreshListener listener;
    private View content;

    private boolean refreshEnable = true;
    private boolean loadMoreEnable = true;
    private int state = IDLE;
    /** > 0: pulled down (header shows), < 0: pulled up (footer shows). */
    private float offset;
    private float lastY;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    public KKRefreshLayout(Context context) {
        this(context, null);
    }

    public KKRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected IHeaderView obtainHeaderView() {
        return null;
    }

    protected IFooterView obtainFooterView() {
        return null;
    }

    protected IPageView obtainPageView() {
        return null;
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            addView(header.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setFooterView(IFooterView footer) {
        if (footerView != null) {
            removeView(footerView.getView());
        }
        footerView = footer;
        if (footer != null) {
            addView(footer.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (!loadMoreEnable) {
                footer.showNoMore();
            }
        }
    }

    public void setPageView(IPageView page) {
        if (pageView != null) {
            removeView(pageView.getView());
        }
        pageView = page;
        if (page != null) {
            addView(page.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setRefreshListener(KKRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        ensureParts();
        if (!enable && footerView != null) {
            footerView.showNoMore();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureParts();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureParts();
    }

    /** Finds the content child and puts in the default header, footer and page. */
    private void ensureParts() {
        if (content == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!isPart(child)) {
                    content = child;
                    watchContentScroll();
                    break;
                }
            }
        }
        if (headerView == null) {
            IHeaderView h = obtainHeaderView();
            if (h != null) {
                setHeaderView(h);
            }
        }
        if (footerView == null) {
            IFooterView f = obtainFooterView();
            if (f != null) {
                setFooterView(f);
            }
        }
        if (pageView == null) {
            IPageView p = obtainPageView();
            if (p != null) {
                setPageView(p);
            }
        }
    }

    private boolean isPart(View child) {
        return (headerView != null && child == headerView.getView())
                || (footerView != null && child == footerView.getView())
                || (pageView != null && child == pageView.getView());
    }

    private void watchContentScroll() {
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy <= 0 || state != IDLE || !loadMoreEnable || footerView == null || listener == null) {
                        return;
                    }
                    int auto = footerView.autoLoadOnEndSize();
                    if (auto < 0) {
                        return;
                    }
                    int left = rv.computeVerticalScrollRange() - rv.computeVerticalScrollOffset() - rv.computeVerticalScrollExtent();
                    if (left <= auto) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        int off = Math.round(offset);
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop() + off,
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + off + content.getMeasuredHeight());
        }
        if (headerView != null) {
            View h = headerView.getView();
            h.layout(0, off - h.getMeasuredHeight(), width, off);
        }
        if (footerView != null) {
            View f = footerView.getView();
            f.layout(0, height + off, width, height + off + f.getMeasuredHeight());
        }
    }

    private boolean contentCanScrollUp() {
        return content != null && content.canScrollVertically(-1);
    }

    private boolean contentCanScrollDown() {
        return content != null && content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        return dragging;
    }

    /** A move past the touch slop in a direction the content can be pulled starts a drag. */
    private void checkDragStart(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dy) > touchSlop && canPull(dy)) {
            dragging = true;
            lastY = ev.getY();
            cancelAnimation();
            if (state == IDLE) {
                state = PULLING;
            }
        }
    }

    private boolean canPull(float dy) {
        if (dy > 0) {
            return (state == REFRESHING && offset > 0) || (state == IDLE && refreshEnable && headerView != null && !contentCanScrollUp());
        }
        return (state == LOADING && offset < 0) || (state == IDLE && footerView != null && !contentCanScrollDown());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                    return true;
                }
                float dy = (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                moveTo(clamp(offset + dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    private float clamp(float value) {
        if (value > 0) {
            if (headerView == null || (state != REFRESHING && state != PULLING)) {
                return 0;
            }
            int max = Math.max(headerView.getMinRefreshSize(), headerView.getRefreshingSize()) * 3;
            return Math.min(value, max);
        }
        if (value < 0) {
            if (footerView == null || (state != LOADING && state != PULLING)) {
                return 0;
            }
            return Math.max(value, -footerView.getMaxSize());
        }
        return 0;
    }

    private void moveTo(float value) {
        offset = value;
        if (offset > 0 && headerView != null) {
            headerView.onScroll(offset);
        } else if (offset < 0 && footerView != null) {
            footerView.onScroll(-offset);
        }
        requestLayout();
    }

    private void release() {
        if (state == PULLING) {
            if (offset > 0 && headerView != null && offset >= headerView.getMinRefreshSize()) {
                beginRefresh();
                return;
            }
            if (offset < 0 && footerView != null && loadMoreEnable && -offset >= footerView.getMinLoadMoreSize()) {
                beginLoadMore();
                return;
            }
            state = IDLE;
            animateTo(0);
        } else if (state == REFRESHING) {
            animateTo(headerView.getRefreshingSize());
        } else if (state == LOADING) {
            animateTo(-footerView.getLoadingSize());
        }
    }

    public void startRefresh() {
        ensureParts();
        if (!refreshEnable || headerView == null || state == REFRESHING || state == LOADING) {
            return;
        }
        beginRefresh();
    }

    public void startLoadMore() {
        ensureParts();
        if (!loadMoreEnable || footerView == null || state == REFRESHING || state == LOADING) {
            return;
        }
        beginLoadMore();
    }

    private void beginRefresh() {
        state = REFRESHING;
        animateTo(headerView.getRefreshingSize());
        headerView.startRefresh();
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void beginLoadMore() {
        state = LOADING;
        animateTo(-footerView.getLoadingSize());
        footerView.showLoading();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void finishRefresh() {
        if (state != REFRESHING) {
            return;
        }
        state = IDLE;
        if (headerView != null) {
            headerView.stopRefresh();
        }
        animateTo(0);
    }

    public void finishLoadMore() {
        if (state != LOADING) {
            return;
        }
        state = IDLE;
        if (footerView != null && !loadMoreEnable) {
            footerView.showNoMore();
        }
        animateTo(0);
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(float target) {
        cancelAnimation();
        if (offset == target) {
            requestLayout();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                moveTo((Float) a.getAnimatedValue());
            }
        });
        animator.start();
    }
}
