/*
 * Supplies one shared set of executors: a single-thread pool for disk work, a four-thread
 * scheduled pool for network work, and a main-thread executor backed by a Handler. getDefault
 * returns the instance that the Singleton's create() builds with the default constructor. The
 * Scheduler getters wrap the disk and network pools on first use, so Rx chains run on the same
 * threads as direct executor calls.
 */
package com.almefen.pipiyuewan.app;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppExecutors {

    private static Singleton<AppExecutors> INSTANCE = new Singleton<AppExecutors>() {
        @Override
        protected AppExecutors create() {
            return new AppExecutors();
        }
    };


    public static AppExecutors getDefault() {
        return INSTANCE.get();
    }


    private ExecutorService diskIO;

    private ScheduledExecutorService networkIO;
    private ScheduleExecutor mainThreadIO;

    private Scheduler subscribeScheduler;//网络请求IO用
    private Scheduler diskIoScheduler;

    public AppExecutors() {
        // One disk thread means disk tasks run one at a time in submission order, while network
        // tasks may run up to four at once.
        this(Executors.newSingleThreadExecutor(), Executors.newScheduledThreadPool(4),
                new MainThreadExecutor());
    }

    public AppExecutors(ExecutorService diskIO, ScheduledExecutorService networkIO
            , ScheduleExecutor mainThreadIO) {

        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThreadIO = mainThreadIO;

    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    public ScheduledExecutorService networkIO() {
        return networkIO;
    }

    public ScheduleExecutor mainThreadIO() {
        return mainThreadIO;
    }

    /**
     * Adds Handler-style operations to Executor: delayed posting, cancelling a pending Runnable,
     * and idle callbacks.
     */
    public interface ScheduleExecutor extends Executor {
        void executeDelay(@NonNull Runnable command, long delayTime);

        void removeCallbacks(Runnable task);

        void addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler);

    }

    /**
     * Built lazily, with a second check inside a lock on the class object that both scheduler
     * getters share; after the first call the same Scheduler is returned every time.
     */
    public  Scheduler getSubscribeScheduler() {
        if (subscribeScheduler == null) {
            synchronized (AppExecutors.class) {
                if (subscribeScheduler == null) {
                    subscribeScheduler = new ExecutorScheduler(networkIO, false);
                }
            }
        }
        return subscribeScheduler;
    }

    public Scheduler getDiskIoScheduler() {

        if (diskIoScheduler == null) {
            synchronized (AppExecutors.class) {
                if (diskIoScheduler == null) {
                    diskIoScheduler = new ExecutorScheduler(diskIO, false);
                }
            }
        }

        return diskIoScheduler;
    }

    private static class MainThreadExecutor implements ScheduleExecutor {
        /**
         * Bound to the main Looper at construction, so every posted Runnable runs on the main
         * thread whichever thread calls in, and execute never runs work inline.
         */
        Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void executeDelay(@NonNull Runnable runnable, long l) {

            // The delay is in milliseconds, as Handler.postDelayed takes it.
            handler.postDelayed(runnable, l);

        }

        @Override
        public void removeCallbacks(Runnable task) {
            // Removes only pending posts of this exact Runnable instance made through this
            // handler; a run already in progress is not stopped.
            handler.removeCallbacks(task);
        }

        @Override
        public void addIdleHandler(@NonNull MessageQueue.IdleHandler idleHandler) {
            // The handler is attached to the main looper's queue; calls from other threads are
            // posted to the main thread before attaching.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                MessageQueue queue = Looper.myQueue();
                queue.addIdleHandler(idleHandler);
            } else {
                // Copied into a final local so the anonymous Runnable can capture it.
                final MessageQueue.IdleHandler mainIdleHandler = idleHandler;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Looper.myQueue().addIdleHandler(mainIdleHandler);
                    }
                });
            }

        }
    }
}
