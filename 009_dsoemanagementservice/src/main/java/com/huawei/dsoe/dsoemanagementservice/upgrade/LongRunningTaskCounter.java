/*
 * Process-wide count of long-running tasks, exposed through a single shared instance. The count
 * lives in a static AtomicInteger, so concurrent addTask and endTask calls do not lose updates.
 * Each change is logged at warn level with the new value. Calls must be paired, because an endTask
 * without a matching addTask drives the count below zero.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Long running task counter.
 */
public final class LongRunningTaskCounter {
    private static final LongRunningTaskCounter LONG_RUNNING_TASK_COUNTER_CACHE = new LongRunningTaskCounter();

    private static final Logger LOGGER = LoggerFactory.getLogger(LongRunningTaskCounter.class);

    private static final AtomicInteger LONG_TASK_COUNT = new AtomicInteger();

    private LongRunningTaskCounter() {
    }

    public static LongRunningTaskCounter getInstance() {
        return LONG_RUNNING_TASK_COUNTER_CACHE;
    }


    public void addTask() {
        int count = LONG_TASK_COUNT.incrementAndGet();
        LOGGER.warn("LONG_RUNNING_TASK_COUNTER++ : {}", count);
    }

    public void endTask() {
        int count = LONG_TASK_COUNT.decrementAndGet();
        LOGGER.warn("LONG_RUNNING_TASK_COUNTER-- : {}", count);
    }

    /**
     * Returns the current value boxed as an Integer; it may already be stale if other threads
     * change the count.
     */
    public Integer getCount() {
        return LONG_TASK_COUNT.get();
    }
}
