/*
 * Keeps in-memory FIFO queues of arbitrary objects in a concurrent map keyed by string, with one
 * ConcurrentLinkedQueue per key created on the first put for that key. poll removes entries from
 * the head and get reads them without removing. Both treat a size of zero or below as every entry
 * present at call time, and both check each entry's runtime type against the requested class.
 */
package com.huawei.dsoe.sensor.proxy.cache.impl;

import com.huawei.dsoe.sensor.proxy.cache.api.MsgQueueCache;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地线程安全消息队列
 */
public class LocalMsgQueueCache implements MsgQueueCache<String, Object> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalMsgQueueCache.class);

    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<Object>> cacheMap = new ConcurrentHashMap<>();

    @Override
    public <R> List<R> poll(String key, Class<R> clazz, long size) {
        // For example, size -1 with five queued entries gives length 5, while a missing key gives
        // length 0 and an empty result.
        long length = size <= 0 ? this.size(key) : size;
        if (length == 0 || !cacheMap.containsKey(key)) {
            return Collections.emptyList();
        }

        List<R> resultList = new LinkedList<>();
        ConcurrentLinkedQueue<Object> queue = cacheMap.get(key);
        // Stops early when another thread drains the queue first, so the result can hold fewer
        // than length entries; an entry of the wrong type is still removed and added as null.
        while (length > 0) {
            Object object = queue.poll();
            if (object == null) {
                break;
            }
            resultList.add(this.castObject(object, clazz));
            length--;
        }
        return resultList;
    }

    @Override
    public <R> List<R> get(String key, Class<R> clazz, long size) {
        long length = size <= 0 ? this.size(key) : size;
        if (length == 0 || !cacheMap.containsKey(key)) {
            return Collections.emptyList();
        }

        ConcurrentLinkedQueue<Object> queue = cacheMap.get(key);
        // Iteration is weakly consistent, so concurrent puts or polls may or may not be seen;
        // entries of the wrong type are dropped here rather than returned as null.
        return queue.stream().limit(length).map(object -> this.castObject(object, clazz)).filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Override
    public long put(String key, List<Object> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }

        // putIfAbsent keeps the first queue when two threads create the key at once, so neither
        // batch is lost.
        cacheMap.putIfAbsent(key, new ConcurrentLinkedQueue<>());
        boolean result = cacheMap.get(key).addAll(messages);
        return result ? messages.size() : 0;
    }

    @Override
    public long remove(String key, List<Object> messages) {
        if (CollectionUtils.isEmpty(messages) || cacheMap.get(key) == null) {
            return 0;
        }
        ConcurrentLinkedQueue<Object> queue = cacheMap.get(key);
        long count = 0;
        for (Object message : messages) {
            // Removes every equal occurrence, not just one: queue [a, b, a] with messages [a]
            // removes 2 and returns 2.
            while (queue.remove(message)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean clear(String key) {
        if (cacheMap.get(key) == null) {
            return true;
        }
        cacheMap.get(key).clear();
        return true;
    }

    @Override
    public long size(String key) {
        ConcurrentLinkedQueue<Object> queue = cacheMap.get(key);
        return Objects.isNull(queue) ? 0 : queue.size();
    }

    private <R> R castObject(Object object, Class<R> toClass) {
        if (!Objects.isNull(object) && toClass.isAssignableFrom(object.getClass())) {
            return CastUtil.castModel(object);
        } else {
            LOGGER.error("LocalMsgQueueCache:castObject error, object:{}, toClass:{}.", JsonUtil.toJson(object),
                    toClass);
            return null;
        }
    }
}
