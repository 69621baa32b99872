/*
 * Spring service that pulls pending messages for a consumer group and topic from
 * MessageConsumerService. It turns each message into a ConsumeContent that wraps the payload and
 * the header map. consumeMessage drives retrieval, and trans does the per-message conversion and
 * drops null entries.
 */
package com.huawei.dsoe.sensor.proxy.rhm;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.sensor.proxy.rhm.model.ConsumeContent;
import com.huawei.dsoe.sensor.proxy.rhm.model.MessageContent;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.MessageConsumerService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class RhmEventProxyImpl {
    private static final Logger LOGGER = LoggerFactory.getLogger(RhmEventProxyImpl.class);

    @Resource
    private MessageConsumerService messageConsumerService;

    /**
     * 消费指定消费组在指定topic下的消息.
     */
    public List<ConsumeContent> consumeMessage(String groupName, String topicName)
            throws ServiceException {
        // Arguments go in topic-then-group order here, the reverse of this method's parameters. A
        // ServiceException from the call is not caught.
        List<SDNOMessage> messages = messageConsumerService.retrieveMessage(topicName, groupName);
        // A null or empty batch yields an immutable empty list rather than null.
        if (CollectionUtils.isEmpty(messages)) {
            return Collections.emptyList();
        }
        return messages.stream()
                .map(this::trans)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    @Nullable
    private ConsumeContent trans(SDNOMessage msg) {
        if (msg == null) {
            return null;
        }
        LOGGER.info("RhmEvent, time:{}, topic:{}.", msg.getTimestamp(), msg.getId());
        ConsumeContent content = new ConsumeContent();
        // The header map is handed to MessageContent as returned, alongside the raw payload.
        Map<String, Object> headers = msg.getHeaders().getHeaders();
        content.setMessage(new MessageContent(msg.getPayload(), headers));
        return content;
    }

}
