/*
 * Stores, reads and deletes Redis string values under keys prefixed with a domain name, turning
 * values into strings and back through a serializer looked up by class. Each public method builds
 * the store key, borrows a Jedis connection from RedisUtil in try-with-resources so it is closed
 * after one command, and treats a null connection as failure (false, null or 0). Writes count as
 * successful only when Redis replies OK; setNx and setXx add a millisecond expiry plus an
 * absent-key or present-key condition.
 */
package com.huawei.dsoe.cbb.cache;

import com.huawei.bsp.redis.RedisAccessException;
import com.huawei.bsp.redis.serializer.BeanSerializer;
import com.huawei.bsp.redis.serializer.BeanSerializerMgr;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.SetParams;

/**
 * 通用的缓存操作器
 *
 */
public class CommonCacheOperator<T> {

    /**
     * Status reply for an applied SET; a conditional SET that is not applied gets a null reply, so
     * the equals check yields false.
     */
    private static final String OK_RESULT = "OK";

    /**
     * Namespace joined to each caller key, e.g. domain "user" and key "42" are stored as
     * "user:42".
     */
    private final String domainName;

    public CommonCacheOperator(String domainName) {
        this.domainName = domainName;
    }

    /**
     * 缓存
     * @param key 缓存key
     * @param value 缓存value
     * @param expireTimeInMilliSeconds ttl
     * @return 是否成功
     */
    public boolean setNx(String key, T value, long expireTimeInMilliSeconds) {
        String storeKey = getStoreKey(key);
        // The serializer is resolved before a connection is borrowed, so an unregistered value
        // class throws without touching Redis.
        BeanSerializer serializer = getSerializer(value.getClass());
        try (Jedis jedis = RedisUtil.getJedis()) {
            if (Objects.isNull(jedis)) {
                return false;
            }
            // NX writes only when the key is absent and PX sets the expiry in milliseconds, both
            // applied atomically by one SET.
            SetParams sp = new SetParams().nx().px(expireTimeInMilliSeconds);
            String result = jedis.set(storeKey, serializer.stringLize(value), sp);
            return OK_RESULT.equals(result);
        }
    }

    /**
     * 缓存
     * @param key 缓存key
     * @param value 缓存value
     * @param expireTimeInMilliSeconds ttl
     * @return 是否成功
     */
    public boolean setXx(String key, T value, long expireTimeInMilliSeconds) {
        String storeKey = getStoreKey(key);
        BeanSerializer serializer = getSerializer(value.getClass());
        try (Jedis jedis = RedisUtil.getJedis()) {
            if (Objects.isNull(jedis)) {
                return false;
            }
            // XX writes only when the key already exists, so this replaces a present entry and
            // resets its TTL but never creates one.
            SetParams sp = new SetParams().xx().px(expireTimeInMilliSeconds);
            String result = jedis.set(storeKey, serializer.stringLize(value), sp);
            return OK_RESULT.equals(result);
        }
    }

    /**
     * 缓存
     * @param key 缓存key
     * @param value 缓存value
     * @return 是否成功
     */
    public boolean set(String key, T value) {
        String storeKey = getStoreKey(key);
        BeanSerializer serializer = getSerializer(value.getClass());
        try (Jedis jedis = RedisUtil.getJedis()) {
            if (Objects.isNull(jedis)) {
                return false;
            }
            // A plain SET overwrites any existing value and removes any TTL the key had.
            String result = jedis.set(storeKey, serializer.stringLize(value));
            return OK_RESULT.equals(result);
        }
    }

    /**
     * 通过key从缓存中取值
     * @param key 缓存的key
     * @param classz 缓存值的类型
     * @return 缓存的值
     */
    public T get(String key, Class<T> classz) {
        String storeKey = getStoreKey(key);
        String result;
        try (Jedis jedis = RedisUtil.getJedis()) {
            if (Objects.isNull(jedis)) {
                return null;
            }
            // Only the raw string is read while the connection is held; decoding happens after it
            // is released.
            result = jedis.get(storeKey);
        }
        // Both a missing key (null reply) and an empty stored string are reported as no value.
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        // Decoding uses the serializer for the requested class, not one derived from the stored
        // data.
        BeanSerializer serializer = getSerializer(classz);

        return (T) serializer.fromString(result, classz);
    }

    /**
     * 通过key从缓存中移除值
     * @param key key
     * @return 0代表没有key，1代表有key并删除key
     */
    public long clear(String key) {
        String storeKey = getStoreKey(key);
        try (Jedis jedis = RedisUtil.getJedis()) {
            if (Objects.isNull(jedis)) {
                return 0;
            }
            // DEL returns the count of keys removed, which for one key is 0 or 1.
            return jedis.del(storeKey);
        }
    }

    private String getStoreKey(String key) {
        return domainName + ":" + key;
    }

    /**
     * Turns a missing serializer registration into a RedisAccessException so callers never receive
     * a null serializer.
     */
    private BeanSerializer getSerializer(Class<?> clazz) {
        BeanSerializer serializer = BeanSerializerMgr.getBeanSerializer(clazz);
        if (serializer == null) {
            throw new RedisAccessException("no serializer found");
        }
        return serializer;
    }
}
