/*
 * Part of the stand-in for the outside framework's message bus (com.huawei.netmatrix.unicbb.proxy.message), written
 * from its callers in this project. A topic is a Redis stream (key "unicbb:mq:topic:<topic>", trimmed to about the
 * last 100000 messages); a message is one entry holding its topic, header attributes (JSON) and payload. Each
 * consumer group reads every message of the topic once (XREADGROUP, acknowledged on read), so all instances of one
 * service share the work and different services each see every message. A topic exists once its stream does: the
 * first publish or the first read of a group creates it. Redis comes from RedisUtil (unicbb.redis.host / port).
 */
package com.huawei.netmatrix.unicbb.proxy.message.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.bsp.deploy.util.DefaultEnvUtil;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.cache.util.RedisUtil;
import com.huawei.netmatrix.unicbb.model.base.NVString;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;
import com.huawei.netmatrix.unicbb.proxy.message.model.RemoteSDNOMessage;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.exceptions.JedisDataException;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.params.XAddParams;
import redis.clients.jedis.params.XReadGroupParams;

public final class RedisMessageBus {
    private static final String KEY_PREFIX = "unicbb:mq:topic:";

    private static final long MAX_LENGTH = 100000L;

    private static final String FIELD_TOPIC = "topic";

    private static final String FIELD_ATTRIBUTES = "attributes";

    private static final String FIELD_PAYLOAD = "payload";

    private static final String BUS_ERROR = "unicbb.message.bus.error";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String CONSUMER = DefaultEnvUtil.getProcessName() + "-"
        + ManagementFactory.getRuntimeMXBean().getName();

    private RedisMessageBus() {
    }

    /**
     * A connection to the bus; the caller closes it.
     */
    public static Jedis connect() throws ServiceException {
        Jedis jedis = RedisUtil.getJedis();
        if (jedis == null) {
            throw new ServiceException(BUS_ERROR, "redis is not reachable");
        }
        return jedis;
    }

    /**
     * Appends the message to the stream of its topic.
     */
    public static void publish(Jedis jedis, SDNOMessage message) throws ServiceException {
        SDNOMessageHeaders headers = message.getHeaders();
        String topic = headers == null ? null : headers.getTopic();
        if (StringUtils.isEmpty(topic)) {
            throw new ServiceException("unicbb.message.topic.empty", "message has no topic");
        }
        Map<String, String> fields = new HashMap<>();
        fields.put(FIELD_TOPIC, topic);
        fields.put(FIELD_PAYLOAD, message.getPayload() == null ? "" : message.getPayload());
        try {
            fields.put(FIELD_ATTRIBUTES, MAPPER.writeValueAsString(headers.getAttributes()));
            jedis.xadd(toKey(topic), fields, XAddParams.xAddParams().maxLen(MAX_LENGTH).approximateTrimming());
        } catch (IOException | JedisException e) {
            throw busError(e);
        }
    }

    /**
     * Up to count messages of the topic that the group has not read yet.
     */
    public static List<SDNOMessage> read(String topic, String group, int count) throws ServiceException {
        String key = toKey(topic);
        try (Jedis jedis = connect()) {
            createGroup(jedis, key, group);
            List<Map.Entry<String, List<StreamEntry>>> result = jedis.xreadGroup(group, CONSUMER,
                XReadGroupParams.xReadGroupParams().count(count).noAck(),
                Collections.singletonMap(key, StreamEntryID.UNRECEIVED_ENTRY));
            List<SDNOMessage> messages = new ArrayList<>();
            if (result != null) {
                for (Map.Entry<String, List<StreamEntry>> stream : result) {
                    for (StreamEntry entry : stream.getValue()) {
                        messages.add(toMessage(entry.getFields()));
                    }
                }
            }
            return messages;
        } catch (JedisException e) {
            throw busError(e);
        }
    }

    public static boolean exists(String topic) throws ServiceException {
        try (Jedis jedis = connect()) {
            return "stream".equals(jedis.type(toKey(topic)));
        } catch (JedisException e) {
            throw busError(e);
        }
    }

    private static void createGroup(Jedis jedis, String key, String group) {
        try {
            jedis.xgroupCreate(key, group, new StreamEntryID(0L, 0L), true);
        } catch (JedisDataException e) {
            if (!StringUtils.startsWith(e.getMessage(), "BUSYGROUP")) {
                throw e;
            }
        }
    }

    private static SDNOMessage toMessage(Map<String, String> fields) throws ServiceException {
        SDNOMessageHeaders headers = new SDNOMessageHeaders(fields.get(FIELD_TOPIC));
        String attributes = fields.get(FIELD_ATTRIBUTES);
        if (StringUtils.isNotEmpty(attributes)) {
            try {
                headers.setAttributes(MAPPER.readValue(attributes, new TypeReference<List<NVString>>() {
                }));
            } catch (IOException e) {
                throw busError(e);
            }
        }
        return new RemoteSDNOMessage(fields.get(FIELD_PAYLOAD), headers);
    }

    private static String toKey(String topic) {
        return KEY_PREFIX + topic;
    }

    private static ServiceException busError(Exception e) {
        ServiceException exception = new ServiceException(BUS_ERROR, e.getMessage());
        exception.initCause(e);
        return exception;
    }
}
