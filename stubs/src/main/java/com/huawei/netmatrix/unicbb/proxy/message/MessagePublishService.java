/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.MessagePublishService, written
 * from its callers in this project: hands out producers on the message bus (see RedisMessageBus).
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;

import org.springframework.stereotype.Service;

@Service("messagePublishService")
public class MessagePublishService {
    /**
     * A new producer; the caller closes it.
     */
    public MessageProducer createProducer() throws ServiceException {
        return new MessageProducer(RedisMessageBus.connect());
    }
}
