/*
 * Publishes closed-loop records as JSON messages on a fixed topic. Each call opens a producer and
 * builds headers with a fixed type, the given operation and the current time, then sends one
 * message and closes the producer. A null record, and any ServiceException or IOException, is
 * logged and not thrown, so callers get no signal of failure.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereport;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.model.ClosedLoopRecord;
import com.huawei.netmatrix.unicbb.model.base.NVString;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessageHeaders;
import com.huawei.netmatrix.unicbb.proxy.message.MessageProducer;
import com.huawei.netmatrix.unicbb.proxy.message.MessagePublishService;
import com.huawei.netmatrix.unicbb.proxy.message.model.RemoteSDNOMessage;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * closed loop message producer
 */
@Component
@Lazy
public class ClosedLoopMessageNotify {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClosedLoopMessageNotify.class);

    private static final String RECORD_NOTIFY_TOPIC = "dsoe_closedloop_notification";

    private static final String EVENT_TYPE_FLAG = "DSOEClosedLoop-Record";

    /**
     * Injected lazily, like the component itself, so the publish service is resolved on first use.
     */
    @Resource
    @Lazy
    private MessagePublishService messagePublishService;

    /**
     * produce closed loop record
     *
     * @param operation operation type
     * @param record    data
     */
    public void notifyRecordMsg(String operation, ClosedLoopRecord record) {
        if (Objects.isNull(record)) {
            LOGGER.error("ClosedLoopMessageNotify:produce record is null!");
            return;
        }
        // Try-with-resources closes the producer after each send, so every record uses its own
        // producer.
        try (MessageProducer producer = messagePublishService.createProducer()) {
            SDNOMessageHeaders header = newMsgHeader(operation);
            SDNOMessage message = new RemoteSDNOMessage(JsonUtil.toJson(record), header);
            producer.produce(message);
        } catch (ServiceException | IOException e) {
            LOGGER.error("Notify closedLoop record message exception.", e);
        }
    }

    private SDNOMessageHeaders newMsgHeader(String operation) {
        NVString type = new NVString("type", EVENT_TYPE_FLAG);
        NVString opr = new NVString("operation", operation);
        // Milliseconds since the epoch as a decimal string, taken when the headers are built
        // rather than when the message is sent.
        NVString time = new NVString("timestamp", String.valueOf(System.currentTimeMillis()));

        // The topic is passed to the headers; the message body carries only the record JSON.
        SDNOMessageHeaders headers = new SDNOMessageHeaders(RECORD_NOTIFY_TOPIC);
        headers.setAttributes(Arrays.asList(type, opr, time));
        return headers;
    }
}
