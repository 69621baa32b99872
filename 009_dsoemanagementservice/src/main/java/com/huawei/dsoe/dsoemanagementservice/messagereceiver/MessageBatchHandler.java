/*
 * Handles a batch of change messages. MessageProcessor parses each message into node instances,
 * and all of them are merged into one map. That map is turned into notification nodes, which
 * MessageListener queues for per-service application. The "message" log route key is set on the
 * thread for the whole batch and cleared in a finally block even if parsing fails. Batches with no
 * messages or no id are skipped without logging.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver;

import com.huawei.dsoe.dsoemanagementservice.messagereceiver.model.NotifyNode;
import com.huawei.dsoe.dsoemanagementservice.messagereceiver.util.NotifyEventParser;
import com.huawei.dsoe.dsoemanagementservice.util.ThreadLocalUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.proxy.message.BatchSDNOMessagesHandler;
import com.huawei.netmatrix.unicbb.proxy.message.model.BatchSDNOMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * BatchSDNOMessagesHandler.
 */
@Component("DSOEChangeNotifyBatchHandler")
@Lazy
public class MessageBatchHandler extends BatchSDNOMessagesHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageBatchHandler.class);

    @Autowired
    @Lazy
    private MessageProcessor msgProcessor;

    @Autowired
    @Lazy
    private MessageListener messageListener;

    @Override
    public void handleMessage(BatchSDNOMessages batchMessage) {
        if (CollectionUtils.isEmpty(batchMessage.getSdnoMessageList())
            || StringUtils.isEmpty(batchMessage.getId())) {
            return;
        }
        try {
            ThreadLocalUtil.setLogRouteKey("message");
            logMessage(batchMessage);
            // One map gathers the nodes from every message in the batch, so processMessage runs
            // once per batch rather than once per message.
            Map<String, NodeInstance> changedNodes = new HashMap<>();
            for (SDNOMessage event : batchMessage.getSdnoMessageList()) {
                NotifyEventParser.mergeNodesMap(msgProcessor.parseMessage(event), changedNodes);
            }
            List<NotifyNode> notifyNodes = msgProcessor.processMessage(changedNodes);
            messageListener.accept(notifyNodes);
        } finally {
            ThreadLocalUtil.removeLogRouteKey();
        }
    }

    @Override
    public String getHandlerName() {
        return "DSOEChangNotifyBatchHandler";
    }

    /**
     * Always logs a warn-level summary; per-message timestamps and payloads, each with its
     * zero-based index, are logged only when info is enabled.
     */
    private void logMessage(BatchSDNOMessages batchMessage) {
        String topic = batchMessage.getId();
        // The batch's weight count is what appears as size in the summary line.
        int size = batchMessage.getWeights();
        long timestamp = batchMessage.getTimestamp();
        LOGGER.warn("<<MSG>> received batch message,topic={}, timestamp={}, size={}", topic, timestamp, size);
        if (LOGGER.isInfoEnabled()) {
            List<SDNOMessage> messageList = batchMessage.getSdnoMessageList();
            for (int i = 0; i < messageList.size(); i++) {
                SDNOMessage message = messageList.get(i);
                LOGGER.info("<<MSG>> message {}:{} content = {}", i, message.getTimestamp(), message.getPayload());
            }
        }
    }
}
