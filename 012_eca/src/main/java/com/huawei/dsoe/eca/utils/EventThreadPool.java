/*
 * Runs event tasks on one shared, lazily built pool of three threads with a bounded queue.
 */
package com.huawei.dsoe.eca.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 事件处理线程池
 */
public final class EventThreadPool {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventThreadPool.class);
    private final ExecutorService executor;
    private static final int MAX_EVENT_NUM = 4096;
    private static final int CONCURRENCY = 3;

    private EventThreadPool() {
        // Core and max sizes are equal, so the zero keep-alive never applies. Up to 4096 tasks
        // wait in the queue. Beyond that, CallerRunsPolicy runs the task on the submitting thread,
        // which slows the submitter.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CONCURRENCY, CONCURRENCY, 0L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>(MAX_EVENT_NUM),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
        this.executor = threadPoolExecutor;
    }

    public static EventThreadPool getInstance() {
        return EventThreadPool.SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * builds it only once, even under concurrent first calls.
     */
    private static class SingletonHolder {
        private static final EventThreadPool INSTANCE = new EventThreadPool();
    }

    public void execute(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            LOGGER.warn("EventThreadPool overflow", e);
        }
    }
}
