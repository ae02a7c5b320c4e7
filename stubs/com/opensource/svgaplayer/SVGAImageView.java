/*
 * Stand-in for the animation view of the SVGA player (com.opensource.svgaplayer), which no
 * registry serves. A renderer that draws nothing: it keeps the animation's time, stepping
 * through the frames of the video item at its fps on the main thread, telling the callback each
 * step, each restart of a loop and the end (after `loops` plays, 0 = for ever), and stops
 * (hiding nothing, drawing nothing) when asked.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {

    private SVGAVideoEntity videoItem;
    private SVGACallback callback;
    private int loops;
    private int frame;
    private int loopsPlayed;
    private boolean animating;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!animating || videoItem == null) {
                return;
            }
            frame++;
            if (frame >= videoItem.getFrames()) {
                loopsPlayed++;
                if (loops > 0 && loopsPlayed >= loops) {
                    animating = false;
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }
                frame = 0;
                if (callback != null) {
                    callback.onRepeat();
                }
            }
            if (callback != null) {
                callback.onStep(frame, (frame + 1) / (double) videoItem.getFrames());
            }
            postDelayed(this, frameMillis());
        }
    };

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        stopAnimation();
        this.videoItem = videoItem;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    /** @param loops plays before the end; 0 plays for ever */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void startAnimation() {
        if (videoItem == null) {
            return;
        }
        removeCallbacks(step);
        frame = 0;
        loopsPlayed = 0;
        animating = true;
        if (callback != null) {
            callback.onStep(0, 1 / (double) videoItem.getFrames());
        }
        postDelayed(step, frameMillis());
    }

    public void pauseAnimation() {
        if (!animating) {
            return;
        }
        animating = false;
        removeCallbacks(step);
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        boolean was = animating;
        animating = false;
        removeCallbacks(step);
        if (was && callback != null) {
            callback.onFinished();
        }
    }

    private long frameMillis() {
        return Math.max(1, 1000L / Math.max(1, videoItem.getFPS()));
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        animating = false;
        super.onDetachedFromWindow();
    }
}
