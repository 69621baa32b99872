/*
 * Non-fair synchronizer in which acquiring is a plain try-lock, so whichever caller's script runs
 * first wins. Unlock passes the lock's full channel name to the script, and a failed acquire needs
 * no cleanup.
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
 * 定义非公平模式Redis同步器<br>
 * 
 * 非公平模式下，谁能抢到锁由lua脚本决定<br>
 * 
 *
 */
public class NonFairRedisSync extends AbstractRedisSync
{
    @Override
    public boolean lockAcquire(long leaseTime, String identify, String object)
    {
        // Uses the inherited try-lock, where a nil script result means the lock was taken.
        return tryLockAcquire(leaseTime, identify, object);
    }

    @Override
    public boolean unLockAcquire(String identify, String object)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            Object obj = jedis.eval(LuaScriptMgr.getInstance().getRedisNonFairUnLock(),
                    Collections.singletonList(object),
                    Arrays.asList(identify, object + LuaConstants.REDIS_PUBSUB_SUFFIX));
            return obj != null;
        }
    }

    @Override
    public void acquireFailed(String identify, String object)
    {
        // 阻塞式的非公平锁在竞争失败时，不需要其他操作
    }
}
