/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.SDNOMessagePublisher, written
 * from its callers in this project. A LocalSDNOMessage is published as a Spring application event of the
 * application context this bean lives in, so it reaches the ApplicationListener<LocalSDNOMessage> beans in this
 * process; any other message goes on the message bus to its topic (see RedisMessageBus).
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.impl.RedisMessageBus;
import com.huawei.netmatrix.unicbb.proxy.message.model.LocalSDNOMessage;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;

@Service("sdnoMessagePublisher")
public class SDNOMessagePublisher implements ApplicationEventPublisherAware {
    private ApplicationEventPublisher eventPublisher;

    @Override
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.eventPublisher = applicationEventPublisher;
    }

    public void produceMessage(SDNOMessage message) throws ServiceException {
        if (message == null) {
            return;
        }
        if (message instanceof LocalSDNOMessage) {
            if (eventPublisher == null) {
                throw new ServiceException("unicbb.message.publisher.error", "no application context to publish in");
            }
            eventPublisher.publishEvent(message);
            return;
        }
        try (Jedis jedis = RedisMessageBus.connect()) {
            RedisMessageBus.publish(jedis, message);
        }
    }
}
