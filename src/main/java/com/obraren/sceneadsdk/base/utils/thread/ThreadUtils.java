/*
 * Runs tasks on the main thread through a shared Handler, or after a delay on one background
 * HandlerThread. That thread starts on first use and is never stopped. All delayed tasks share it,
 * so they run one at a time, in order of due time.
 */
package com.obraren.sceneadsdk.base.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 主线程与全局工作线程的任务调度
 */
public class ThreadUtils {

    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    private static Handler sGlobalWorkHandler;

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, true);
    }

    /**
     * @param runNowIfInUIThread 已在主线程时是否立即执行，false 时总是投递到主线程队列
     */
    public static void runInUIThread(Runnable runnable, boolean runNowIfInUIThread) {
        // Running inline keeps the call synchronous when already on the main thread. Posting
        // instead defers it until the current main-thread work finishes.
        if (runNowIfInUIThread && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sUIHandler.post(runnable);
        }
    }

    public static void runInGlobalWorkThreadDelay(Runnable runnable, long delayMillis) {
        synchronized (ThreadUtils.class) {
            if (sGlobalWorkHandler == null) {
                HandlerThread thread = new HandlerThread("xm_global_work");
                thread.start();
                // getLooper blocks until the new thread has prepared its looper, so the Handler is
                // never built on a null looper.
                sGlobalWorkHandler = new Handler(thread.getLooper());
            }
        }
        sGlobalWorkHandler.postDelayed(runnable, delayMillis);
    }
}
