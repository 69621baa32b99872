/*
 * Process-wide singleton that forwards every message-queue call to one Redis-backed queue built at
 * class load. put first runs the interface's capacity check, which throws once the key already
 * holds 30000 or more entries, so a full queue rejects the whole batch.
 */
package com.huawei.dsoe.sensor.proxy.cache;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.sensor.proxy.cache.api.MsgQueueCache;
import com.huawei.dsoe.sensor.proxy.cache.impl.RedisMsgQueueCache;

import java.util.List;

/**
 * 代理缓存消息队列操作类
 */
public final class MsgQueueCacheProxy {
    private static final MsgQueueCacheProxy SINGLE_INSTANCE = new MsgQueueCacheProxy();

    private final MsgQueueCache<String, Object> cache;

    private MsgQueueCacheProxy() {
        cache = new RedisMsgQueueCache();
    }

    public static MsgQueueCacheProxy instance() {
        return SINGLE_INSTANCE;
    }

    public long put(String key, List<Object> messages) throws ServiceException {
        cache.checkCapacityExceeded(key);
        return cache.put(key, messages);
    }

    /**
     * A size of -1 means no limit in the Redis queue, so poll drains every entry counted at call
     * time.
     */
    public <R> List<R> pollAll(String key, Class<R> clazz) {
        return poll(key, clazz, -1L);
    }

    public <R> List<R> poll(String key, Class<R> clazz, long size) {
        return cache.poll(key, clazz, size);
    }

    public <R> List<R> getAll(String key, Class<R> clazz) {
        return get(key, clazz, -1L);
    }

    public <R> List<R> get(String key, Class<R> clazz, long size) {
        return cache.get(key, clazz, size);
    }

    public long remove(String key, List<Object> messages) {
        return cache.remove(key, messages);
    }
}
