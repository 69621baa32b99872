/*
 * Holds the lease refresh and try-lock operations that fair and non-fair synchronizers share. Each
 * call takes a Jedis connection, runs one cached Lua script and closes the connection.
 */
package com.huawei.dsoe.cbb.distributedlock.sync;

import com.huawei.dsoe.cbb.distributedlock.lua.LuaScriptMgr;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;

import java.util.Arrays;
import java.util.Collections;

import redis.clients.jedis.Jedis;

/**
 * <p>
 * redis 抽象同步器<br>
 * </p>
 *
 */
public abstract class AbstractRedisSync implements RedisSync
{
    @Override
    public void refreshLeaseTime(String identify, String object, long leaseTime)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            // KEYS holds only the lock name, and ARGV holds the lease time as text, then the
            // holder identity.
            jedis.eval(LuaScriptMgr.getInstance().getRedisRefreshLock(),
                    Collections.singletonList(object),
                    Arrays.asList(String.valueOf(leaseTime), identify));
        }
    }

    @Override
    public boolean tryLockAcquire(long leaseTime, String identify, String object)
    {
        try (Jedis jedis = RedisUtil.getJedis())
        {
            // Uses the same key and argument layout as the refresh call.
            Object obj = jedis.eval(LuaScriptMgr.getInstance().getRedisNonFairTryLock(),
                    Collections.singletonList(object),
                    Arrays.asList(String.valueOf(leaseTime), identify));
            // 脚本返回nil表示加锁成功
            return obj == null;
        }
    }
}
