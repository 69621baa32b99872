/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.MessageProducer, written from
 * its callers in this project: a producer on the message bus, holding one Redis connection until it is closed.
 * Each message goes to the topic named in its headers.
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;

import java.io.Closeable;
import java.io.IOException;

import redis.clients.jedis.Jedis;

public class MessageProducer implements Closeable {
    private final Jedis jedis;

    MessageProducer(Jedis jedis) {
        this.jedis = jedis;
    }

    public void produce(SDNOMessage message) throws ServiceException {
        if (message == null) {
            return;
        }
        RedisMessageBus.publish(jedis, message);
    }

    @Override
    public void close() throws IOException {
        jedis.close();
    }
}
