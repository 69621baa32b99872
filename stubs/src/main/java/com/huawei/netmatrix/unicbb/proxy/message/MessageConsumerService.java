/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.MessageConsumerService, written
 * from its callers in this project: pulls the messages of a topic that a consumer group has not read yet from the
 * message bus (see RedisMessageBus).
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;

import java.util.List;

import org.springframework.stereotype.Service;

@Service("messageConsumerService")
public class MessageConsumerService {
    private static final int MAX_BATCH = 100;

    /**
     * Up to 100 unread messages of the topic for the group, oldest first; empty when there are none.
     */
    public List<SDNOMessage> retrieveMessage(String topic, String groupName) throws ServiceException {
        return RedisMessageBus.read(topic, groupName, MAX_BATCH);
    }
}
