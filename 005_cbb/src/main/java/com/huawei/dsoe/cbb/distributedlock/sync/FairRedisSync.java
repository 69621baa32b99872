/*
 * Runs the fair-mode lock, unlock and failed-acquire scripts, which work on three keys per lock:
 * the lock itself, a set of waiting identities and a queue that orders them. Lock and unlock
 * report success as a non-null script result. That is the opposite of the try-lock convention,
 * where nil means the lock was acquired.
 */
package com.huawei.dsoe.cbb.distributedlock.sync;

import com.huawei.dsoe.cbb.distributedlock.lua.LuaConstants;
import com.huawei.dsoe.cbb.distributedlock.lua.LuaScriptMgr;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;

import java.util.Arrays;
import java.util.Collections;

import redis.clients.jedis.Jedis;

/**
 *
 * 定义公平模式Redis同步器<br>
 * 
 * 公平模式需要使用Redis队列，将自旋的线程加入队尾，待锁释放后，从队头按序取出线程<br>
 * 
 *
 */
public class FairRedisSync extends AbstractRedisSync
{
    @Override
    public boolean lockAcquire(long leaseTime, String identify, String object)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            Object obj = jedis.eval(LuaScriptMgr.getInstance().getRedisFairLock(),
                    Arrays.asList(object,
                            object + LuaConstants.REDIS_SET_SUFFIX,
                            object + LuaConstants.REDIS_QUEUE_SUFFIX),
                    Arrays.asList(String.valueOf(leaseTime), identify));
            return obj != null;
        }
    }

    @Override
    public boolean unLockAcquire(String identify, String object)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            // Unlike the non-fair unlock, ARGV passes only the bare channel suffix, not the lock
            // name joined to it.
            Object obj = jedis.eval(LuaScriptMgr.getInstance().getRedisFairUnLock(),
                    Arrays.asList(object,
                            object + LuaConstants.REDIS_SET_SUFFIX,
                            object + LuaConstants.REDIS_QUEUE_SUFFIX),
                    Arrays.asList(identify, LuaConstants.REDIS_PUBSUB_SUFFIX));
            return obj != null;
        }
    }

    @Override
    public void acquireFailed(String identify, String object)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            // Only the set and queue keys are passed, so this touches the waiter records and not
            // the lock key.
            jedis.eval(LuaScriptMgr.getInstance().getRedisFailed(),
                    Arrays.asList(object + LuaConstants.REDIS_SET_SUFFIX,
                            object + LuaConstants.REDIS_QUEUE_SUFFIX),
                    Collections.singletonList(identify));
        }
    }
}
