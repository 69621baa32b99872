/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.cache.util.RedisCacheUtil, written from
 * its callers in this project. It gives the Redis cache as an ICache whose connections come from RedisUtil's pool.
 */
package com.huawei.netmatrix.unicbb.cache.util;

import com.huawei.netmatrix.unicbb.cache.api.ICache;

import redis.clients.jedis.Jedis;

public final class RedisCacheUtil {
    private static final ICache REDIS_CACHE = new ICache() {
        @Override
        public Jedis getJedis() {
            return RedisUtil.getJedis();
        }

        @Override
        public void returnJedis(Jedis jedis) {
            if (jedis != null) {
                jedis.close();
            }
        }
    };

    private RedisCacheUtil() {
    }

    public static ICache getRedisCache() {
        return REDIS_CACHE;
    }
}
