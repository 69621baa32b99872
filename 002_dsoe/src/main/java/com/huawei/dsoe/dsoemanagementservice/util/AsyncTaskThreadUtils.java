/*
 * Creates three process-wide executors when the class loads and hands them out through static
 * getters: a cached pool for general tasks, a fixed pool of 10 threads for batch recovery, and a
 * scheduled pool of 5 threads.
 */
package com.huawei.dsoe.dsoemanagementservice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public final class AsyncTaskThreadUtils {
    /**
     * Adds threads as needed and reuses idle ones, so submitted tasks never wait for a thread
     * limit.
     */
    private final static ExecutorService EXECUTORSERVICE = Executors.newCachedThreadPool();

    /**
     * At most 10 tasks run at once; further tasks wait in the pool's queue.
     */
    private final static ExecutorService BATCHRECOVER_EXECUTORSERVICE = Executors.newFixedThreadPool(10);

    private final static ScheduledExecutorService SCHEDULE_EXECUTORSERVICE = Executors.newScheduledThreadPool(5);

    private AsyncTaskThreadUtils() {
    }

    public static ExecutorService getExecutorService() {
        return EXECUTORSERVICE;
    }

    public static Future<?> submitExecutorServiceTask(Runnable task) {
        return EXECUTORSERVICE.submit(task);
    }

    public static ScheduledExecutorService getScheduleExecutorService() {
        return SCHEDULE_EXECUTORSERVICE;
    }

    public static ExecutorService getBatchRecoverExecutorService() {
        return BATCHRECOVER_EXECUTORSERVICE;
    }
}
