/*
 * Stores result strings for each service of a batch recover run in one Redis hash per batch task,
 * keyed by the prefix plus the task id, with the service id as the field. Each call borrows a
 * Jedis connection from the shared cache and returns it in finally. Redis errors are logged and
 * swallowed, so a write can be lost and a read then returns null.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.rediscache;

import com.huawei.netmatrix.unicbb.cache.api.ICache;
import com.huawei.netmatrix.unicbb.cache.util.RedisCacheUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

/**
 * 缓存任务结果,主服务以及子服务执行情况
 *
 */
public final class TaskResultCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskResultCache.class);

    private static final String PREFIX = "RootResult-";

    /**
     * In seconds, as Redis EXPIRE takes them: 3600 * 24 * 7 = 604,800 s, which is 7 days.
     */
    private static final int ROOT_SERVICE_EXPIRE_TIME = 3600 * 24 * 7;

    private final ICache redisCache;

    private TaskResultCache() {
        redisCache = RedisCacheUtil.getRedisCache();
    }

    public static TaskResultCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void putRootServiceResult(String batchTaskID, String serviceID, String result) {
        Jedis jedis = redisCache.getJedis();
        try {
            jedis.hset(PREFIX + batchTaskID, serviceID, result);
            // Each put resets the expiry of the whole hash, so all results of a task live 7 days
            // from the last write to it.
            jedis.expire(PREFIX + batchTaskID, ROOT_SERVICE_EXPIRE_TIME);
        } catch (JedisException e) {
            LOGGER.error("produce Redis Message has an exception:", e);
        } finally {
            redisCache.returnJedis(jedis);
        }
    }

    public String getRootServiceResult(String batchTaskID, String serviceID) {
        String serviceResult = null;
        Jedis jedis = redisCache.getJedis();
        try {
            serviceResult = jedis.hget(PREFIX + batchTaskID, serviceID);
        }  catch (JedisException e) {
            LOGGER.error("produce Redis Message has an exception:", e);
        } finally {
            redisCache.returnJedis(jedis);
        }
        // Null when the hash or the field is absent, or when the read failed.
        return serviceResult;
    }

    public void clearRootServiceResult(String batchTaskID) {
        Jedis jedis = redisCache.getJedis();
        try {
            jedis.del(PREFIX + batchTaskID);
        } catch (JedisException e) {
            LOGGER.error("produce Redis Message has an exception:", e);
        } finally {
            redisCache.returnJedis(jedis);
        }
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        private static final TaskResultCache INSTANCE = new TaskResultCache();
    }
}
