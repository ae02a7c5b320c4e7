/*
 * A RelativeLayout the user drags by changing its right and bottom margins inside its parent,
 * treating a short tap as a click. ACTION_DOWN records the start point, the starting margins and
 * the limits from the parent's size. ACTION_MOVE applies the finger's offset to the starting
 * margins within those limits. ACTION_UP calls onButtonClicked for a tap under 10 px on both axes,
 * at most once per 2 s. It requires RelativeLayout.LayoutParams and a View parent.
 */
package com.almefen.pipiyuewan.widgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.util.ResolutionUtils;

public abstract class FloatingButtonBase extends RelativeLayout {
    private float preX;
    private float preY;
    private float toX;
    private float toY;
    private float disX;
    private float disY;

    protected int height;
    private int preRightMargin;
    private int preBottomMargin;

    private int newRightMargin;
    private int newBottomMargin;
    private int minMarginBottom = 0;
    private int maxMarginRight;
    protected int maxMarginBottom;
    private long preClick = 0L;

    protected RelativeLayout.LayoutParams params;

    protected  Context context;

    public FloatingButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Lowest allowed bottom margin, 50 dp in pixels; for example 150 px at density 3.
        minMarginBottom = PixelUtil.dp2Px(context, 50);
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                preX = event.getRawX();
                preY = event.getRawY();
                preRightMargin = params.rightMargin;
                preBottomMargin = params.bottomMargin;
                int width = ((View) (getParent())).getWidth();
                height = ((View) (getParent())).getHeight();
                // Keeps the view's left edge from passing the parent's left edge.
                maxMarginRight = width - getWidth();
                onMarginBottomUpdate();
                break;
            case MotionEvent.ACTION_MOVE:
                toX = event.getRawX();
                toY = event.getRawY();

                disX = toX - preX;
                disY = toY - preY;

                // Margins count from the right and bottom, so a finger moving right shrinks the
                // right margin; start 100 and move 30 px right gives 70.
                newRightMargin = preRightMargin - (int) disX;
                newBottomMargin = preBottomMargin - (int) disY;

                // A non-positive result leaves the margin at its last value instead of clamping to
                // 0; start 20 and move 25 right gives -5, so nothing changes.
                if (newRightMargin > 0) {
                    if (newRightMargin > maxMarginRight) {
                        newRightMargin = maxMarginRight;
                    }
                    params.rightMargin = newRightMargin;
                }

                // Clamped to minMarginBottom through maxMarginBottom; with a 150 px minimum, 120
                // becomes 150.
                if (newBottomMargin > 0) {
                    if (newBottomMargin > maxMarginBottom) {
                        newBottomMargin = maxMarginBottom;
                    } else if (newBottomMargin < minMarginBottom) {
                        newBottomMargin = minMarginBottom;
                    }
                    params.bottomMargin = newBottomMargin;
                }
                this.setLayoutParams(params);
                break;
            case MotionEvent.ACTION_UP:
                toX = event.getRawX();
                toY = event.getRawY();
                float dx = Math.abs(toX - preX);
                float dy = Math.abs(toY - preY);
                // Measured from the down point only, so a drag that returns near its start still
                // counts as a tap.
                if (dx < 10 && dy < 10) {
                    long nowTime = System.currentTimeMillis();
                    // preClick starts at 0, so the first tap is always accepted; taps within 2000
                    // ms of the last accepted one are dropped.
                    if (nowTime - preClick > 2000) {
                        preClick = nowTime;
                        onButtonClicked();
                    }
                }

                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    protected abstract void onButtonClicked();

    public void onMarginBottomUpdate() {
        // Recomputed on each ACTION_DOWN so parent resizes are picked up; for example, 1920 minus
        // 150 minus a 60 px status bar gives 1710.
        maxMarginBottom = height - getHeight() -
                ResolutionUtils.getStatusBarHeight(getContext());
    }
}
