/*
 * A lazily created, process-wide singleton that sends work to three places: the main thread
 * through a Handler, a bounded pool of background threads, and a scheduled executor for delayed or
 * repeating tasks. Each executor is built on first use. Its shutdown method discards it, so a
 * later call builds a fresh one. Pool methods synchronize on the instance; the Handler and
 * scheduled paths do not.
 */
package com.qualerix.mobile.ui.recyclerview.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * 线程池帮助类
 * </p>
 */
public class ThreadPoolHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ThreadPoolHelper mInstance;
    private ThreadPoolExecutor threadPool;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Holds only the Future from the latest startScheduleTask call; earlier schedules are
     * overwritten here and stop only when the executor is shut down.
     */
    private ScheduledFuture<?> future;
    private Handler mHandler;
    private final static int DEFAULT_POOL_SIZE = 5;

    public static ThreadPoolHelper getInstance() {
        if (mInstance == null) {
            synchronized (ThreadPoolHelper.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolHelper();
                }
            }
        }
        return mInstance;
    }

    public void runOnUiThread(Runnable runnable) {
        // The Handler is bound to the main Looper, so posted runnables run on the UI thread
        // whatever thread calls this.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.post(runnable);
    }

    /**
     * Handler.postDelayed counts delayTime in milliseconds from the moment of posting.
     */
    public void runOnUiThread(Runnable runnable, long delayTime) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.postDelayed(runnable, delayTime);
    }

    /**
     * Synchronized so lazy pool creation and shutDownTask cannot interleave with a submission.
     */
    public synchronized void threadExecute(Runnable runnable) {
        if (threadPool == null) {
            initThreadPool();
        }

        threadPool.execute(runnable);
    }

    public synchronized Future<?> threadSubmit(Runnable runnable) {
        if (threadPool == null) {
            initThreadPool();
        }

        return threadPool.submit(runnable);
    }

    public synchronized <T> Future<T> threadSubmit(Callable<T> callable) {
        if (threadPool == null) {
            initThreadPool();
        }

        return threadPool.submit(callable);
    }

    public synchronized <T> Future<T> threadSubmit(Runnable runnable, T result) {
        if (threadPool == null) {
            initThreadPool();
        }

        return threadPool.submit(runnable, result);
    }

    private void initThreadPool() {
        initThreadPool(DEFAULT_POOL_SIZE);
    }

    private void initThreadPool(int maxPoolSize) {

        // Core size 0 and queue capacity maxPoolSize shape the load. With the default of 5, the
        // first task starts one thread, and tasks 2 to 6 wait in the queue while it is busy. Tasks
        // 7 to 10 each add a thread. A task arriving while 5 threads are busy and 5 tasks are
        // queued is rejected with RejectedExecutionException. Idle threads all die after 60
        // seconds.
        threadPool = new ThreadPoolExecutor(0, maxPoolSize, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue(maxPoolSize),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ThreadPool");
                    }
                });
    }

    public synchronized void shutDownTask() {
        if (threadPool != null) {
            Logger.d("Start to shut down now.");
            // shutdownNow interrupts running tasks and drops queued ones; clearing the field makes
            // the next submission build a new pool.
            threadPool.shutdownNow();
            threadPool = null;
        }
    }

    /**
     * Fixed rate: runs start every delay milliseconds after initialDelay, and a run that overruns
     * delays the next instead of overlapping it.
     */
    public void startScheduleTask(Runnable runnable, long initialDelay, long delay) {
        Logger.d("Start to run ScheduleTask.");
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            initScheduledExecutor();
        }
        future = scheduledExecutorService.scheduleAtFixedRate(runnable, initialDelay,
                delay, TimeUnit.MILLISECONDS);
    }

    public void startScheduleTask(Runnable runnable, long initialDelay, long delay, TimeUnit unit) {
        Logger.d("Start to run ScheduleTask.");
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            initScheduledExecutor();
        }
        future = scheduledExecutorService.scheduleAtFixedRate(runnable, initialDelay,
                delay, unit);
    }

    /**
     * One-shot variant: the task runs once after delay milliseconds.
     */
    public void startScheduleTask(Runnable runnable, long delay) {
        startScheduleTask(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public void startScheduleTask(Runnable runnable, long delay, TimeUnit unit) {
        Logger.d("Start to run ScheduleTask.");
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            initScheduledExecutor();
        }
        future = scheduledExecutorService.schedule(runnable, delay, unit);
    }

    public void shutDownScheduledTask() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            Logger.d("Start to shut down now.");
            if (future != null) {
                // cancel(true) interrupts the latest task if it is running, and shutdownNow then
                // stops every other scheduled task.
                future.cancel(true);
            }
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
        }
    }

    private void initScheduledExecutor() {
        Logger.d("Start to init Scheduled Executor.");
        initScheduledExecutor(DEFAULT_POOL_SIZE);
    }

    private void initScheduledExecutor(int maxPoolSize) {

        // maxPoolSize becomes the fixed core size over an unbounded delay queue, so by default at
        // most 5 scheduled tasks run at once and the rest wait.
        scheduledExecutorService = new ScheduledThreadPoolExecutor(maxPoolSize,
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, "ScheduleThreadPool");
                    }
                });
    }


}
