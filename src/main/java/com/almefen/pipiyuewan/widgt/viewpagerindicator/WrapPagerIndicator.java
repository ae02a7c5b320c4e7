/*
 * Draws a filled, rounded rectangle behind the title rectangles passed to onPositionDataProvide,
 * placed by the pager position and offset that onPageScrolled or onPageSelected store. Each
 * callback saves its data and invalidates. onDraw then moves each edge in a straight line from the
 * current title's rectangle toward the next one's and grows the result by the padding. The corner
 * radius is half the final height, so both ends are full semicircles.
 */
package com.almefen.pipiyuewan.widgt.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Indicator that wraps the current title's text in a filled pill (the text plus some padding,
 * fully rounded ends). While the pager is dragged the pill slides and resizes from one title to
 * the next.
 */
public class WrapPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RectF> positions = new ArrayList<>();
    private final RectF rect = new RectF();
    private final float horizontalPadding;
    private final float verticalPadding;
    private int position;
    private float positionOffset;

    public WrapPagerIndicator(Context context) {
        super(context);
        // On a density of 2 this gives 20 px of horizontal and 10 px of vertical padding, fixed
        // for the view's life.
        float density = context.getResources().getDisplayMetrics().density;
        horizontalPadding = 10 * density;
        verticalPadding = 5 * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // Selection snaps the pill onto the selected title; a later onPageScrolled overwrites both
        // values.
        this.positionOffset = 0f;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<RectF> titleContentRects) {
        positions.clear();
        positions.addAll(titleContentRects);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until titles are provided, or while the position lies outside them.
        if (position < 0 || position >= positions.size()) {
            return;
        }
        RectF current = positions.get(position);
        // The last title has no next one, so the pill stays on the current rectangle whatever the
        // offset.
        RectF next = position + 1 < positions.size() ? positions.get(position + 1) : current;
        float offset = positionOffset;
        // With current.left 0, next.left 100 and offset 0.25, the left edge is 25 minus the
        // horizontal padding; the other three edges are interpolated the same way.
        rect.set(current.left + (next.left - current.left) * offset - horizontalPadding,
                current.top + (next.top - current.top) * offset - verticalPadding,
                current.right + (next.right - current.right) * offset + horizontalPadding,
                current.bottom + (next.bottom - current.bottom) * offset + verticalPadding);
        float radius = rect.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
