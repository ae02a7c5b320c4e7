/*
 * Stand-in for the wheel picker view of com.aigestudio.wheelpicker, which no registry serves.
 * A vertical wheel of the items given to setData (each shown by its toString), five rows tall,
 * the selected one in the middle in a stronger colour between two lines. It scrolls by dragging
 * and flinging and always settles on a row; when the row it settles on changes, the listener
 * hears the picker, the item and its position. setSelectedItemPosition moves the wheel to a row
 * without telling the listener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ROWS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocity;

    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private int selected;
    /** Scroll in px: row i is in the middle when scrollPos == i * rowHeight. */
    private int scrollPos;
    private int rowHeight;
    private float lastY;
    private float downY;
    private boolean dragging;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * The attributes are passed only to View, so the wheel's own XML settings such as text size,
     * colours and visible rows are ignored in this stub; the text size is fixed at 18sp, five rows
     * show and the colours are fixed, unlike the library's view, which reads these from its XML
     * attributes.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        rowHeight = Math.round(textSize * 2.2f);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setData(List data) {
        this.data = data != null ? data : new ArrayList<>();
        scroller.forceFinished(true);
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        scrollPos = selected * rowHeight;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemPosition(int position) {
        setSelectedItemPosition(position, true);
    }

    /** Moves to the row (animated or at once); the listener is not told. */
    public void setSelectedItemPosition(int position, boolean animated) {
        if (data.isEmpty()) {
            return;
        }
        int target = Math.max(0, Math.min(position, data.size() - 1));
        selected = target;
        scroller.forceFinished(true);
        if (animated && isLaidOut()) {
            scroller.startScroll(0, scrollPos, 0, target * rowHeight - scrollPos, 300);
            selectAfterScroll = false;
        } else {
            scrollPos = target * rowHeight;
        }
        invalidate();
    }

    /** false while a move from setSelectedItemPosition runs: its end tells no one. */
    private boolean selectAfterScroll = true;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = rowHeight * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        float half = rowHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, linePaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, linePaint);
        if (data.isEmpty()) {
            return;
        }
        int middle = Math.round(scrollPos / (float) rowHeight);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        for (int i = middle - VISIBLE_ROWS / 2 - 1; i <= middle + VISIBLE_ROWS / 2 + 1; i++) {
            if (i < 0 || i >= data.size()) {
                continue;
            }
            float y = centerY + i * rowHeight - scrollPos;
            float distance = Math.abs(y - centerY) / (rowHeight * (VISIBLE_ROWS / 2f + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            boolean isMiddle = Math.abs(y - centerY) < half;
            textPaint.setColor(isMiddle ? Color.parseColor("#222222") : Color.parseColor("#999999"));
            textPaint.setAlpha(Math.round(255 * (1f - distance * 0.7f)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                selectAfterScroll = true;
                downY = lastY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    int dy = Math.round(lastY - event.getY());
                    scrollPos = clampScroll(scrollPos + dy, rowHeight / 2);
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                velocity.computeCurrentVelocity(1000, maxFling);
                int vy = Math.round(velocity.getYVelocity());
                if (dragging && Math.abs(vy) > minFling) {
                    scroller.fling(0, scrollPos, 0, -vy, 0, 0, 0, (data.size() - 1) * rowHeight);
                    // end on a row boundary
                    int end = Math.round(scroller.getFinalY() / (float) rowHeight) * rowHeight;
                    scroller.setFinalY(clampScroll(end, 0));
                    invalidate();
                } else if (!dragging) {
                    // a tap above or below the middle moves to that row
                    int rows = Math.round((event.getY() - getHeight() / 2f) / rowHeight);
                    settleTo(Math.round(scrollPos / (float) rowHeight) + rows);
                } else {
                    settleTo(Math.round(scrollPos / (float) rowHeight));
                }
                releaseVelocity();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleTo(Math.round(scrollPos / (float) rowHeight));
                releaseVelocity();
                return true;
            default:
                return true;
        }
    }

    private void releaseVelocity() {
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }

    private int clampScroll(int value, int overshoot) {
        int max = (data.size() - 1) * rowHeight;
        return Math.max(-overshoot, Math.min(max + overshoot, value));
    }

    private void settleTo(int row) {
        int target = Math.max(0, Math.min(row, data.size() - 1)) * rowHeight;
        scroller.forceFinished(true);
        if (target == scrollPos) {
            onSettled();
        } else {
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                onSettled();
            }
        } else if (!dragging && !scroller.isFinished()) {
            scroller.forceFinished(true);
        }
    }

    private void onSettled() {
        if (data.isEmpty()) {
            return;
        }
        int row = Math.max(0, Math.min(Math.round(scrollPos / (float) rowHeight), data.size() - 1));
        scrollPos = row * rowHeight;
        boolean tell = selectAfterScroll && row != selected;
        selected = row;
        selectAfterScroll = true;
        if (tell && listener != null) {
            listener.onItemSelected(this, data.get(row), row);
        }
        invalidate();
    }
}
