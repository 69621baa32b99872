/*
 * Ends a blocking subscription on the first message by unsubscribing from the channel it came on;
 * the message text is ignored.
 */
package com.huawei.dsoe.cbb.distributedlock.redis;

import redis.clients.jedis.JedisPubSub;

/**
 * 
 * <p>
 * 分布式锁释放通知，使用redis PUB/SUB机制<br>
 * </p>
 *
 *
 */
public class LockPubSub extends JedisPubSub
{
    @Override
    public void onMessage(String channel, String message)
    {
        this.unsubscribe(channel);
    }
}
