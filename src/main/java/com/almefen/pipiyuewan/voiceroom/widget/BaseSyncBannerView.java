/*
 * Plays queued banners one at a time as a slide-in, hold, slide-out animation across the screen. A
 * handler on a background HandlerThread takes the next BannerItem from bannerItemQueue and passes
 * it to a main-thread handler, which records it in currentPlayBanner and calls the subclass's
 * showGiftBanner. The subclass starts the motion with playAnimation. When that animation ends or
 * is cancelled, isRunning is cleared and another poll is scheduled. The isRunning flag, shared by
 * both threads, keeps a second banner from starting while one is on screen.
 */
package com.almefen.pipiyuewan.voiceroom.widget;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.util.ResolutionUtils;
import com.almefen.pipiyuewan.util.StringUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseSyncBannerView extends RelativeLayout {


    /**
     * A thread-safe queue, because the poll handler takes items from it on its own background
     * thread.
     */
    protected BlockingQueue<BannerItem> bannerItemQueue;

    protected Handler handlerPoll;
    protected Handler handlerMain;

    protected int screenWidth;
    protected int viewWidth;
    protected int midPos;

    /**
     * Set on the poll thread when an item is taken and cleared on the main thread in the animator
     * callbacks; while it is true, poll messages return at once.
     */
    protected boolean isRunning = false;

    protected Context context;

    protected ObjectAnimator objectAnimator;

    protected HandlerThread handlerThread;

    protected BannerItem currentPlayBanner;

    protected static final int HANDLE_RUN_ANIMA = 0x111;
    protected static final int HANDLE_POLL_DATA = 0x112;

    public BaseSyncBannerView(Context context) {
        this(context, null);
    }

    public BaseSyncBannerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSyncBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        bannerItemQueue = new LinkedBlockingQueue<>();
        measureWidth();
        initHandler();
    }


    public BannerItem getCurrentPlayBanner() {
        return currentPlayBanner;
    }


    /**
     * Replaces the looper thread with a new one and polls right away, because quitting the old
     * thread drops any poll still pending on it. The screen width is then measured again, and a
     * running animation is moved to its last frame.
     */
    public void onConfigurationChanged() {
        handlerThread.quit();
        initHandler();
        handlerPoll.sendEmptyMessage(HANDLE_POLL_DATA);
        measureWidth();
        if (isRunning && objectAnimator != null) {
            long duration = objectAnimator.getDuration();
            objectAnimator.setCurrentPlayTime(duration);
        }
    }


    protected void updateBannerSize(float dpWidth, float dpHeight) {
        // The cast needs this view's layout params to be ConstraintLayout ones; params of any
        // other class throw ClassCastException.
        ConstraintLayout.LayoutParams layoutParamscurChannelGiftBanner = (ConstraintLayout.LayoutParams) this.getLayoutParams();
        layoutParamscurChannelGiftBanner.width = PixelUtil.dp2Px(context, dpWidth);
        layoutParamscurChannelGiftBanner.height = PixelUtil.dp2Px(context, dpHeight);
        measureWidth();
        this.setLayoutParams(layoutParamscurChannelGiftBanner);
    }


    public void onDestroy() {
        // Pending messages are removed and the animator is cancelled before the thread quits.
        // Quitting the looper then discards anything still queued on it, including the poll that
        // the cancel callback schedules.
        handlerPoll.removeMessages(HANDLE_POLL_DATA);
        handlerMain.removeMessages(HANDLE_RUN_ANIMA);
        bannerItemQueue.clear();
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        handlerThread.quit();
    }


    /**
     * Starts the slide animation. Its end and cancel callbacks hide the view, clear isRunning and
     * schedule the next poll, which keeps the queue draining.
     */
    protected void playAnimation(long duration) {

        objectAnimator = slipInOut(duration);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
                isRunning = false;
                handlerPoll.sendEmptyMessageDelayed(HANDLE_POLL_DATA, 100);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setVisibility(GONE);
                isRunning = false;
                handlerPoll.sendEmptyMessageDelayed(HANDLE_POLL_DATA, 100);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }

    /**
     * Runs on the main thread with each polled item. The next item is polled only after an
     * animation started through playAnimation ends or is cancelled.
     */
    protected abstract void showGiftBanner(BannerItem nextBanner);


    private void initHandler() {

        handlerThread = new HandlerThread("looper_get");
        handlerThread.start();

        handlerPoll = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLE_POLL_DATA) {
                    if (isRunning) {
                        return;
                    }
                    if (!FP.empty(bannerItemQueue)) {
                        isRunning = true;
                        BannerItem nextBanner = bannerItemQueue.poll();
                        // The message is obtained from handlerPoll, but sendMessage on handlerMain
                        // makes handlerMain its target, so it is handled on the main looper.
                        Message msgAnima = handlerPoll.obtainMessage();
                        msgAnima.what = HANDLE_RUN_ANIMA;
                        msgAnima.obj = nextBanner;
                        handlerMain.sendMessage(msgAnima);
                    }
                }
            }
        };


        handlerMain = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == HANDLE_RUN_ANIMA) {
                    BannerItem nextBanner = (BannerItem) msg.obj;
                    currentPlayBanner = nextBanner;
                    showGiftBanner(nextBanner);
                }
            }
        };
    }


    protected String fixNickNameLength(String displayNickName, int i) {
        // Passes twice the given count to StringUtil.subString.
        return StringUtil.subString(displayNickName, i * 2);
    }


    private ObjectAnimator slipInOut(long duration) {
        // v is the fraction of the total time (duration + 1600 ms) that equals 800 ms. For
        // duration 3000 the total is 4600 and v ≈ 0.174: the banner slides from screenWidth to
        // midPos in the first 800 ms, holds at midPos, and moves to -viewWidth in the last 800 ms.
        float v = 800f / (duration + 1600f);
        PropertyValuesHolder keyY1 = PropertyValuesHolder.ofKeyframe("translationX", Keyframe.ofFloat(0f, screenWidth), Keyframe.ofFloat(v, midPos), Keyframe.ofFloat(0.25f, midPos), Keyframe.ofFloat(0.5f, midPos), Keyframe.ofFloat(0.75f, midPos), Keyframe.ofFloat(1 - v, midPos), Keyframe.ofFloat(1f, -viewWidth));
        return ObjectAnimator.ofPropertyValuesHolder(this, keyY1).setDuration(1600 + duration);
    }

    protected void measureWidth() {
        screenWidth = ResolutionUtils.getScreenWidth(getContext());
        // With viewWidth equal to the screen width and midPos at 0, the banner starts just off the
        // right edge, rests flush left, and leaves fully off the left edge.
        viewWidth = screenWidth;
        midPos = 0;
    }


}
