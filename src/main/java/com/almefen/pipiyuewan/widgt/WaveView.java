/*
 * Animates by pulling frames: each onDraw works out the rings from the time elapsed since start
 * and posts the next redraw 30 ms later. Stopping clears the flag, so the next onDraw returns
 * without posting and the loop ends.
 */
package com.almefen.pipiyuewan.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Speaking indicator: while started, rings in the centre colour grow from the middle of the view to
 * its edge and fade out, a new ring every so often; stopped, it draws nothing.
 */
public class WaveView extends View {

    private static final long WAVE_DURATION = 1500L;
    private static final long WAVE_INTERVAL = 500L;
    private static final long FRAME_DELAY = 30L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerColor = Color.parseColor("#e60012");
    private boolean started;
    private long startTime;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
        invalidate();
    }

    public void setWaveStart(boolean start) {
        if (start == started) {
            return;
        }
        started = start;
        if (start) {
            // Restarts the timeline, so the first ring is born at the moment of starting.
            startTime = System.currentTimeMillis();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        // Rings grow from 60% of half the shorter side out to that half.
        float minRadius = maxRadius * 0.6f;
        long elapsed = System.currentTimeMillis() - startTime;
        // Ring ages are elapsed % 500, then +500 each, below 1500 and no older than the elapsed
        // time. At 1200 ms the ages are 200, 700 and 1200; at 300 ms only 300.
        for (long born = elapsed % WAVE_INTERVAL; born < WAVE_DURATION && born <= elapsed; born += WAVE_INTERVAL) {
            float progress = born / (float) WAVE_DURATION;
            // Older rings are fainter. Age 750 gives progress 0.5 and alpha 255 * 0.5 * 0.6 = 76.
            int alpha = (int) (255 * (1f - progress) * 0.6f);
            paint.setColor(centerColor);
            paint.setAlpha(alpha);
            canvas.drawCircle(cx, cy, minRadius + (maxRadius - minRadius) * progress, paint);
        }
        postInvalidateDelayed(FRAME_DELAY);
    }
}
