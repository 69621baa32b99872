/*
 * Keeps distributed lock leases alive by running the Redis lease refresh script on a timer for
 * each lock holder. add schedules a repeating refresh keyed by the pair of lock name and holder
 * identity. The refresh keeps running until remove cancels it and drops it from the map. All
 * timers share one scheduler thread and one non-fair synchronizer, whose refresh call comes from
 * the abstract synchronizer and is the same in both lock modes.
 */
package com.huawei.dsoe.cbb.distributedlock.extend;

import com.huawei.dsoe.cbb.distributedlock.sync.NonFairRedisSync;
import com.huawei.dsoe.cbb.distributedlock.sync.RedisSync;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.util.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redis分布式锁租期刷新类（单例类）<br/>
 * <p>
 * 首次请求锁或者redis回调之后启动租期刷新线程，分布式锁名称和线程标识作为key；<br/>
 * 锁运行完毕，关闭提交的任务，并将其从任务测列中移除。<br/>
 * </p>
 *
 */
public final class RedisLockLeaseTimeRefresher
{

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisLockLeaseTimeRefresher.class);

    /**
     * Divisor for the lease, so refreshes run twice per lease period.
     */
    private static final int INTERVAL = 2;

    private static final RedisLockLeaseTimeRefresher INSTANCE = new RedisLockLeaseTimeRefresher();

    private final ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    private final Map<Pair<String, String>, ScheduledFuture<?>> refreshTaskContainer = new ConcurrentHashMap<>();

    private final RedisSync sync = new NonFairRedisSync();

    private RedisLockLeaseTimeRefresher()
    {
    }

    public static RedisLockLeaseTimeRefresher getInstance()
    {
        return INSTANCE;
    }

    public void add(String lockObject, String identify, long leaseTime)
    {
        // The first refresh runs at once, then every leaseTime/2 ms with a floor of 1 ms: 30000
        // gives 15000, while 1 gives 0, which is raised to 1.
        ScheduledFuture<?> future = scheduledExecutorService
                .scheduleAtFixedRate(() -> {
                    try
                    {
                        // Exceptions are caught here because an uncaught one would stop all later
                        // runs of this periodic task.
                        sync.refreshLeaseTime(identify, lockObject, leaseTime);
                    }
                    catch (Exception e)
                    {
                        LOGGER.warn("The lockObject lease time refresh failed!", e);
                    }
                },
                        0,
                        leaseTime / INTERVAL <= 0 ? 1 : leaseTime / INTERVAL,
                        TimeUnit.MILLISECONDS);
        refreshTaskContainer.put(new Pair<>(lockObject, identify), future);
    }

    public void remove(String lockObject, String identify)
    {
        ScheduledFuture<?> future = refreshTaskContainer.remove(new Pair<>(lockObject, identify));
        // cancel(true) also interrupts a refresh that is in progress, and it returns false if the
        // task has already ended or been cancelled.
        if (future != null && !future.cancel(true))
        {
            LOGGER.warn("The lockObject Refresh Timer cancel failed!");
        }
    }
}
