/*
 * Clips the image's drawing to a rounded rectangle the size of the view, with the radius converted
 * from dp to pixels by screen density. While the radius is zero or negative, onDraw draws as a
 * plain ImageView.
 */
package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners; the corner radius is
 * given in dp (by code, or later through setCorner).
 */
public class RoundImageView extends ImageView {

    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerPx;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, int cornerDp) {
        super(context);
        setCorner(cornerDp);
    }

    public void setCorner(int cornerDp) {
        // For example, cornerDp 8 at density 2.0 gives 16 px; invalidate then redraws with the new
        // radius.
        cornerPx = cornerDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerPx <= 0) {
            super.onDraw(canvas);
            return;
        }
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerPx, cornerPx, Path.Direction.CW);
        // Restoring to this save count removes the clip, so it does not stay on the canvas for
        // drawing that follows.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
