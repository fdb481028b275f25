/*
 * Gives one process-wide cached thread pool, reached through a lazily created singleton, for
 * running Runnables off the caller's thread.
 */
package com.obraren.sceneadsdk.base.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 每次来一个任务，线程个数会一直增长
 */
public class CommonCachedExecutors {

    /**
     * A cached pool reuses idle threads but creates a new one whenever none is free.
     */
    private final ExecutorService EXECUTOR_SERVICE = Executors.newCachedThreadPool();

    private CommonCachedExecutors() {}

    public static void runInThread(Runnable runnable) {
        getInstance().execute(runnable);
    }

    public static CommonCachedExecutors getInstance() {
        return InnerCommonExecutors.COMMON_EXECUTORS;
    }

    public void execute(Runnable runnable) {
        EXECUTOR_SERVICE.execute(runnable);
    }

    /**
     * The holder class creates the instance on first access, and class initialization makes that
     * thread-safe.
     */
    private static class InnerCommonExecutors {
        private static final CommonCachedExecutors COMMON_EXECUTORS = new CommonCachedExecutors();
    }
}
