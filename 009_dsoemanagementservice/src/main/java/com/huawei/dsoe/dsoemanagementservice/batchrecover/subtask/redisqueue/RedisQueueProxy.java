/*
 * Uses a Redis list as a work queue of TaskMessage objects. produceMessage serializes a message to
 * JSON and LPUSHes it onto the key "BATCHREC_" plus a suffix, and consumeMessage RPOPs from the
 * same key and parses it back, so messages on one key come out first in, first out. Both methods
 * borrow a Jedis connection from a cache that is looked up once for the lazily created singleton.
 * They hand the connection back in a finally block, so it is returned even when the Redis call
 * fails.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.subtask.redisqueue;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.batchrecover.model.TaskMessage;
import com.huawei.netmatrix.unicbb.cache.api.ICache;
import com.huawei.netmatrix.unicbb.cache.util.RedisCacheUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisException;

public final class RedisQueueProxy {

    private static final Logger LOGGER = LoggerFactory.getLogger(RedisQueueProxy.class);

    private static final String TOPIC_PREFIX = "BATCHREC_";

    private static final String BRACKET_SYMBOL = "[]";

    private static final String BRACE_SYMBOL = "{}";

    private static final String NIL_SYMBOL = "nil";

    /**
     * Looked up once when the singleton is built; if it is null, both methods throw
     * ServiceException on every call.
     */
    private final ICache redisCache = RedisCacheUtil.getRedisCache();

    private RedisQueueProxy() {}

    private static class SingletonHolder {
        private static final RedisQueueProxy INSTANCE = new RedisQueueProxy();
    }

    public static RedisQueueProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 向redis队列生产消息
     * 
     * @param taskID
     * @param taskMessage
     */
    public void produceMessage(String taskID, TaskMessage taskMessage) throws ServiceException {
        // taskID is only the key suffix; SubTaskProducer and SubTaskConsumer both pass "member",
        // so every sub-task shares one list.
        final String topicName = TOPIC_PREFIX + taskID;
        final String content = JsonUtil.toJson(taskMessage);
        LOGGER.info("<<BatchRec>>produce Task, topic:{}, body:{}.", topicName, content);
        if (redisCache == null) {
            LOGGER.error("<<BatchRec>>Failed to get jedis");
            throw new ServiceException("<<BatchRec>>Failed to get jedis");
        }

        Jedis jedis = redisCache.getJedis();
        try {
            // LPUSH adds at the head and returns the new list length; a JedisException is wrapped
            // in ServiceException, so callers see a single checked exception type.
            Long curSize = jedis.lpush(topicName, content);
            LOGGER.info("produceMessage finished, currentSize {}.", curSize);
        } catch (JedisException ex) {
            LOGGER.error("produce Redis Message has an exception:", ex);
            throw new ServiceException(ex);
        } finally {
            redisCache.returnJedis(jedis);
        }
    }

    /**
     * 从redis队列消费消息
     * 
     * @param subTaskType
     * @return
     */
    public TaskMessage consumeMessage(String subTaskType) throws ServiceException {
        final String topicName = TOPIC_PREFIX + subTaskType;
        LOGGER.info("<<BatchRec>>consumeTopicMessage topic:{}.", topicName);
        if (redisCache == null) {
            LOGGER.error("<<BatchRec>>produceMessage: Failed to get jedis");
            throw new ServiceException("Failed to get jedis");
        }

        Jedis jedis = redisCache.getJedis();
        if (jedis == null) {
            LOGGER.error("BatchRecoverTask: Jedis get null");
            return null;
        }

        // Starts empty so that a JedisException, which is only logged, leaves content empty and
        // the method returns null as if the queue were empty.
        String content = "";
        try {
            // RPOP takes from the tail, which holds the oldest entry pushed by produceMessage; it
            // yields null when the key is missing or the list is empty.
            content = jedis.rpop(topicName);
        } catch (JedisException e) {
            LOGGER.error("Jedis has an exception:", e);
        } finally {
            redisCache.returnJedis(jedis);
        }

        return extractContent(content, topicName);
    }

    private TaskMessage extractContent(String content, String topicName) {
        // Null, empty, "[]", "{}" and the literal "nil" all count as no message and give null; any
        // other text goes to JsonUtil.fromJson.
        if (StringUtils.isEmpty(content) || BRACKET_SYMBOL.equals(content) || BRACE_SYMBOL.equals(content)
            || NIL_SYMBOL.equals(content)) {
            LOGGER.info("consumeTopicMessage, response content is empty, topicName:{}, content:{}.", topicName, content);
            return null;
        }
        LOGGER.warn("consumeTopicMessage success, topic:{}, response content:{}.", topicName, content);
        return JsonUtil.fromJson(content, TaskMessage.class);
    }

}
