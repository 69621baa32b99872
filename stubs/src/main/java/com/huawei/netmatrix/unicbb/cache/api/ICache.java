/*
 * Stand-in for the outside framework interface com.huawei.netmatrix.unicbb.cache.api.ICache, written from its
 * callers in this project: a cache that lends out a Redis connection and takes it back.
 */
package com.huawei.netmatrix.unicbb.cache.api;

import redis.clients.jedis.Jedis;

public interface ICache {
    /**
     * A connection to the cache, or null when it cannot be reached.
     */
    Jedis getJedis();

    /**
     * Gives back a connection got from getJedis; null is ignored.
     */
    void returnJedis(Jedis jedis);
}
