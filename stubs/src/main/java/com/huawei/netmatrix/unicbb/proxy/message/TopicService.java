/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.TopicService, written from its
 * callers in this project: tells whether a topic exists on the message bus (see RedisMessageBus).
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;

import org.springframework.stereotype.Service;

@Service("topicService")
public class TopicService {
    public boolean isTopicExist(String topic) throws ServiceException {
        return RedisMessageBus.exists(topic);
    }
}
