/*
 * Blocks the calling thread on a Redis subscription to a lock's release channel, either until a
 * message arrives or, in the timed form, until a wait limit passes. Jedis subscribe blocks until
 * no channels remain. LockPubSub drops the channel on its first message, so each call returns
 * after at most one notification.
 */
package com.huawei.dsoe.cbb.distributedlock.redis;

import com.huawei.dsoe.cbb.distributedlock.lua.LuaConstants;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import redis.clients.jedis.Jedis;

/**
 *
 * 阻塞等待分布式锁释放通知（单例类）<br>
 * 
 * 订阅锁对应的Redis频道，收到消息或等待超时后解除阻塞<br>
 * 
 *
 */
public final class Block
{
    private static final Block INSTANCE = new Block();

    /**
     * Shared by every timed wait; its tasks only poll and unsubscribe, so they stay short.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    private Block()
    {
    }

    public static Block getInstance()
    {
        return INSTANCE;
    }

    public void blocking(String channel)
    {
        LockPubSub lockPubSub = new LockPubSub();
        try (Jedis jedis = RedisUtil.getJedis())
        {

            jedis.subscribe(lockPubSub, channel + LuaConstants.REDIS_PUBSUB_SUFFIX);
        }
    }

    public void blocking(String channel, long waitTimeInMillis)
    {
        LockPubSub lockPubSub = new LockPubSub();
        try (Jedis jedis = RedisUtil.getJedis())
        {
            // After the wait time, the timer unsubscribes once subscribe has started, so that
            // subscribe returns even if no message arrives. It unsubscribes only once.
            AtomicBoolean unsubscribed = new AtomicBoolean();
            // The first check runs waitTimeInMillis after scheduling, then every 1 ms until the
            // subscription is active: a wait of 500 first fires at 500 ms.
            ScheduledFuture<?> future = scheduledExecutorService.scheduleWithFixedDelay(() ->
            {
                if (lockPubSub.isSubscribed() && unsubscribed.compareAndSet(false, true))
                {
                    lockPubSub.unsubscribe(channel + LuaConstants.REDIS_PUBSUB_SUFFIX);
                }
            }, waitTimeInMillis, 1, TimeUnit.MILLISECONDS);
            jedis.subscribe(lockPubSub, channel + LuaConstants.REDIS_PUBSUB_SUFFIX);
            // Runs after subscribe returns, whether by message or by timeout, and stops the timer
            // before the connection is closed.
            future.cancel(true);
        }
    }
}
