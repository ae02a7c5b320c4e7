/*
 * Nests the views as scroll view, then a content frame, then the indicator container with the
 * title row on top of it. setAdapter builds all the titles in the deselected state, plus the
 * indicator. After each layout, the titles' content bounds are collected and handed to the
 * indicator, and the strip scrolls back to the selected title. Pager events reach this class only
 * through its package-private methods, which MagicIndicator calls.
 */
package com.almefen.pipiyuewan.widgt.viewpagerindicator;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontally scrolling tab strip: the adapter's title views side by side, with the adapter's
 * indicator drawn behind them. It is driven by its MagicIndicator, which forwards the pager's
 * events: the selected title is told so, the indicator moves, and the strip scrolls so that the
 * current title sits at the scroll pivot (a fraction of the strip's width).
 */
public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final FrameLayout indicatorContainer;
    private final LinearLayout titleContainer;
    private CommonNavigatorAdapter adapter;
    private IPagerIndicator indicator;
    private final List<RectF> titleRects = new ArrayList<>();
    /**
     * 0.5 puts the current title's centre in the middle of the strip, and 0 puts it at the left
     * edge.
     */
    private float scrollPivotX = 0.5f;
    /**
     * -1 means no page has been selected yet, so onLayout does not scroll.
     */
    private int selectedIndex = -1;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        // Stretches the content to at least the strip's width; the title row still wraps its
        // content, so short rows stay at the left.
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(context);
        indicatorContainer = new FrameLayout(context);
        titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // Added first, so the indicator is drawn beneath the titles.
        content.addView(indicatorContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /** Builds the titles and the indicator from the adapter at once. */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
        selectedIndex = -1;
        titleContainer.removeAllViews();
        indicatorContainer.removeAllViews();
        indicator = null;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            // A title that is not a View is skipped, so later titles take lower child indices than
            // their adapter index.
            if (title instanceof View) {
                titleContainer.addView((View) title, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                title.onDeselected(i, adapter.getCount());
            }
        }
        // The old indicator was cleared above, so a null from the adapter leaves the strip without
        // one.
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        titleRects.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            // SimplePagerTitleView reports just its text bounds; any other title counts as its
            // whole area.
            Rect content = title instanceof SimplePagerTitleView
                    ? ((SimplePagerTitleView) title).getContentRect()
                    : new Rect(0, 0, title.getWidth(), title.getHeight());
            // Shifts the bounds by the title's position, into the title row's coordinates.
            titleRects.add(new RectF(title.getLeft() + content.left, title.getTop() + content.top,
                    title.getLeft() + content.right, title.getTop() + content.bottom));
        }
        if (indicator != null) {
            // Called after every layout, so the indicator always holds bounds for the current
            // title widths.
            indicator.onPositionDataProvide(titleRects);
        }
        if (selectedIndex >= 0) {
            // Redoes the scroll after a layout, because title widths or the strip's width may have
            // changed.
            scrollTo(selectedIndex, 0f);
        }
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // Scrolls on every drag event, so the strip follows the finger continuously.
        scrollTo(position, positionOffset);
    }

    void onPageSelected(int position) {
        int count = titleContainer.getChildCount();
        // Stored so that onLayout can scroll back to this title later.
        selectedIndex = position;
        for (int i = 0; i < count; i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof IPagerTitleView) {
                if (i == position) {
                    ((IPagerTitleView) child).onSelected(i, count);
                } else {
                    ((IPagerTitleView) child).onDeselected(i, count);
                }
            }
        }
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
        // Snaps the scroll exactly to the selected title once any drag offset is gone.
        scrollTo(position, 0f);
    }

    /**
     * Only the indicator uses the scroll state; the titles and the scroll are unaffected.
     */
    void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /** Scrolls the strip so the point between two titles' centres sits at the pivot. */
    private void scrollTo(int position, float offset) {
        // Ignores positions with no title, such as -1 or an index past a shrunken list.
        if (position < 0 || position >= titleContainer.getChildCount()) {
            return;
        }
        View current = titleContainer.getChildAt(position);
        float center = current.getLeft() + current.getWidth() / 2f;
        // Moves towards the next title's centre by the drag offset. Centres 100 and 220 with
        // offset 0.25 give 130. With width 400 and pivot 0.5 that is scrollTo(-70), which the
        // scroll view clamps to 0.
        if (offset > 0 && position + 1 < titleContainer.getChildCount()) {
            View next = titleContainer.getChildAt(position + 1);
            float nextCenter = next.getLeft() + next.getWidth() / 2f;
            center += (nextCenter - center) * offset;
        }
        scrollView.scrollTo((int) (center - getWidth() * scrollPivotX), 0);
    }
}
