/*
 * Stores each key's messages as a Redis list of strings through a Jedis client. put appends JSON
 * or raw strings to the tail, poll pops from the head, get reads a prefix without removing it, and
 * deserialization turns the replies back into the requested type. Every command runs through
 * executeCommand, which rejects empty keys, closes the client afterwards, and turns a missing
 * client or a JedisException into null; callers read that null as zero or an empty list.
 */
package com.huawei.dsoe.sensor.proxy.cache.impl;

import com.huawei.dsoe.sensor.proxy.cache.api.MsgQueueCache;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;
import com.huawei.netmatrix.unicbb.util.typecast.CastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Redis 线程安全消息队列
 */
public class RedisMsgQueueCache implements MsgQueueCache<String, Object> {
    private static final Logger LOGGER = LoggerFactory.getLogger(RedisMsgQueueCache.class);

    @Override
    public <R> List<R> poll(String key, Class<R> clazz, long size) {
        long current = this.size(key);
        // Pops at most the current length: with 10 entries, size 3 pops 3, while size 20 or -1
        // pops 10.
        long realPoll = size > 0 && size <= current ? size : current;
        if (realPoll <= 0) {
            return Collections.emptyList();
        }

        List<Object> resultList = executeCommand("poll", key, redis -> {
            // 使用事务形式实现pop指定条数
            Transaction multi = redis.multi();
            // All pops are queued in one MULTI/EXEC transaction so they run back to back on the
            // server; exec returns one reply per pop, with null where the list had already
            // emptied.
            for (int i = 0; i < realPoll; i++) {
                multi.lpop(key);
            }
            return multi.exec();
        });
        return this.deserialization(resultList, clazz);
    }

    @Override
    public <R> List<R> get(String key, Class<R> clazz, long size) {
        // LRANGE end indexes are inclusive, so size 5 becomes 0..4 and returns five entries, and
        // -1 reads to the end of the list.
        long realSize = size <= 0 ? -1 : size - 1;
        List<String> resultList = executeCommand("get", key, redis -> redis.lrange(key, 0, realSize));
        return this.deserialization(resultList, clazz);
    }

    private <R> List<R> deserialization(List<?> inFuture, Class<R> clazz) {
        if (CollectionUtils.isEmpty(inFuture) || Objects.isNull(clazz)) {
            return Collections.emptyList();
        }
        List<R> results = new LinkedList<>();
        for (Object object : inFuture) {
            // Null replies, such as pops that found the list empty, are skipped, so the result can
            // be shorter than requested.
            if (Objects.isNull(object)) {
                continue;
            }

            // 存在缓存时不转换类型的情况
            if (clazz.equals(object.getClass())) {
                // Redis replies are strings, so asking for String returns them unparsed; other
                // classes go through JSON parsing below.
                R formatObject = CastUtil.castModel(object);
                results.add(formatObject);
            } else if (object instanceof String) {
                results.add(JsonUtil.fromJson((String) object, clazz));
            } else {
                results.add(JsonUtil.fromJson(JsonUtil.toJson(object), clazz));
            }
        }
        return results;
    }

    @Override
    public long put(String key, List<Object> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }
        // Nulls are dropped and non-string messages are stored as JSON, matching how remove
        // encodes the values it searches for.
        String[] validMsg = messages.stream().filter(Objects::nonNull)
                .map(m -> (m instanceof String) ? (String) m : JsonUtil.toJson(m)).toArray(String[]::new);
        if (ArrayUtils.isEmpty(validMsg)) {
            LOGGER.error("RedisMsgQueueCache:put failed, messages are invalid!");
            return 0;
        }

        Long value = executeCommand("put", key, redis -> redis.rpush(key, validMsg));
        // Reports the number pushed rather than the list length that RPUSH returns.
        long result = Objects.isNull(value) ? 0 : validMsg.length;
        LOGGER.warn("RedisMsgQueueCache:put {} success into key:{}.", result, key);
        return result;
    }

    @Override
    public long remove(String key, List<Object> messages) {
        if (CollectionUtils.isEmpty(messages)) {
            return 0;
        }
        List<Object> result = executeCommand("remove", key, redis -> {
            Transaction multi = redis.multi();
            for (Object message : messages) {
                String realMsg = (message instanceof String) ? (String) message : JsonUtil.toJson(message);
                // Count 1 removes only the first match per message, so messages [a, a] remove two
                // equal entries; the sum of the LREM replies gives the total removed.
                multi.lrem(key, 1, realMsg);
            }
            return multi.exec();
        });
        long count = Objects.isNull(result) ? 0
                : result.stream().filter(r -> r instanceof Number).mapToLong(r -> ((Number) r).longValue()).sum();
        LOGGER.warn("RedisMsgQueueCache:removed size:{} in key:{}.", count, key);
        return count;
    }

    @Override
    public boolean clear(String key) {
        // LTRIM with start 1 beyond end 0 leaves an empty range, which empties the list; any
        // non-null reply counts as success.
        String value = executeCommand("clear", key, redis -> redis.ltrim(key, 1, 0));
        return value != null;
    }

    @Override
    public long size(String key) {
        Long value = executeCommand("size", key, redis -> redis.llen(key));
        return value == null ? 0 : value;
    }

    private Jedis getRedisClient() {
        return RedisUtil.getJedis();
    }

    private <R> R executeCommand(String desc, String key, Function<Jedis, R> function) {
        if (StringUtils.isEmpty(key)) {
            LOGGER.error("RedisMsgQueueCache:{}, key is null!", desc);
            return null;
        }

        try (Jedis redis = getRedisClient()) {
            if (redis == null) {
                LOGGER.error("RedisMsgQueueCache:{}, can't get redis client by key:{}!", desc, key);
                return null;
            }
            R execute = function.apply(redis);
            if (execute == null) {
                LOGGER.error("RedisMsgQueueCache:{} failed, key:{}.", desc, key);
            }
            return execute;
        } catch (JedisException e) {
            LOGGER.error("RedisMsgQueueCache:" + desc + " exception.", e);
            return null;
        }
    }
}
