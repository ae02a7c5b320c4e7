package com.almefen.pipiyuewan.widgt;

import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/**
 * Fires onTick every interval and onFinish at the end, driven by a handler and measured against
 * elapsedRealtime.
 */
public abstract class CountDownTimer {

    /**
     * Used to save the timer.
     */
    long              mFutureStopTimer = 0;

    /**
     * Used to record the count.
     */
    long              mTick = -1;

    /**
     * The total time of the timer.
     */
    long              mTotalTime;

    /**
     * The time of interval.
     * the occur times = mTotalTime/mInterval
     */
    long              mInterval;

    /**
     * The handler.
     */
    InnerHandler         mHandler;

    /**
     * the flag indicate the timer message.
     */
    static final int  MSG        = 1;

    /**
     * the flag indicate finish the timer and stop delay message.
     */
    static final int  MSG_FINISH = 2;


    /**
     * <p>Create an instance of CountDownTimer, which can do count down action alone the time after the some millisecond.</p>
     * <p> the callback method {@link #onTick}</p>
     * @param totalTime the total time of the timer.
     * @param interval  the time of interval.
     */
    public CountDownTimer(final long totalTime, final long interval) {
        this.mTotalTime = totalTime;
        this.mInterval = interval;
        this.mHandler = new InnerHandler(this);
    }

    /**
     * Immediate start the timer.
     */
    public synchronized void start() {
        // If the total is shorter than one interval, onFinish fires at once without any tick, e.g.
        // total 500 and interval 1000.
        if (mTotalTime < mInterval) {
            onFinish();
            return;
        }
        mHandler.removeMessages(MSG);
        mHandler.removeMessages(MSG_FINISH);
        mTick = 0;
        mFutureStopTimer = SystemClock.elapsedRealtime() + mTotalTime;
        // The first tick is sent immediately, so count 0 arrives at start time.
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }
    
    /**
     * Indicate the timer if started.
     */
    public boolean isStart() {
        return mTick != -1;
    }

    /**
     * Cancel the timer.
     */
    public void cancel() {
        // Pending ticks and any queued MSG_FINISH are removed, and mTick is reset so isStart
        // reports false.
        mHandler.removeMessages(MSG);
        mHandler.removeMessages(MSG_FINISH);
        mTick = -1;
    }

    /**
     * Callback fired when the time is up.
     */
    abstract public void onFinish();

    /**
     * Callback fired on regular inteval.
     * @param count    The times of this message occured, start by 0.
     */
    abstract public void onTick(long count);


    /**
     * Holds the timer weakly so that pending messages do not keep a dropped timer alive.
     */
    private static final class InnerHandler extends SafeDispatchHandler {

        WeakReference<CountDownTimer> weakReference;

        public InnerHandler(CountDownTimer countDownTimer) {
            this.weakReference = new WeakReference<>(countDownTimer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == weakReference.get()) return;
            synchronized (weakReference.get()) {
                switch(msg.what) {

                    case MSG: {
                        if (null == weakReference.get()) {
                            break;
                        }
                        final long nowTime = SystemClock.elapsedRealtime();
                        long delay = weakReference.get().mFutureStopTimer - nowTime;
                        weakReference.get().onTick(weakReference.get().mTick);
                        weakReference.get().mTick++;
                        // Example: total 3000, interval 1000 gives ticks near 0, 1000 and 2000,
                        // then delay is about 1000, not over interval, so the finish is scheduled.
                        if (delay > weakReference.get().mInterval) {
                            sendMessageDelayed(obtainMessage(MSG), weakReference.get().mInterval);
                        } else {
                            // stop the timer, and delay `delay` millisecond to execute onFinish
                            sendMessageDelayed(obtainMessage(MSG_FINISH), delay);
                        }
                    }
                    break;

                    case MSG_FINISH:
                        if (null == weakReference.get()) {
                            break;
                        }
                        weakReference.get().mTick = -1;
                        weakReference.get().onFinish();
                        break;

                    default:
                        break;
                }
            }
        }
    };
}
