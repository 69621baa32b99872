/*
 * Receives single local SDNO messages published as Spring application events. Each message is
 * wrapped in a one-element batch that carries the message's topic, then handed to
 * MessageBatchHandler. Local messages therefore follow the same parse, merge and dispatch path as
 * batched ones.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.google.common.collect.Lists;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.model.BatchSDNOMessages;
import com.huawei.netmatrix.unicbb.proxy.message.model.LocalSDNOMessage;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

/**
 * LocalMessageHandler.
 */
@Component
public class LocalMessageHandler implements ApplicationListener<LocalSDNOMessage> {

    /**
     * logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(LocalMessageHandler.class);

    /**
     * Injected by Spring; this is the same handler that processes batches of messages.
     */
    @Resource
    private MessageBatchHandler batchHandler;

    @Override
    public void onApplicationEvent(LocalSDNOMessage sdnoMessage) {
        // Null events are logged and dropped before the headers are read.
        if (null == sdnoMessage) {
            LOGGER.warn("sdnoMessage is null, will ignore process");
            return;
        }
        String topicName = sdnoMessage.getHeaders().getTopic();
        // MessageBatchHandler ignores a batch whose message list or id is empty, so this batch
        // must carry a non-empty id.
        BatchSDNOMessages batchSDNOMessages = new BatchSDNOMessages(topicName,
            Lists.newArrayList(new SDNOMessage[]{sdnoMessage}));
        batchHandler.handleMessage(batchSDNOMessages);
    }
}
