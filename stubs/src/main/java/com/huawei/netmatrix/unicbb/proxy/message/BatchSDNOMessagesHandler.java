/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.BatchSDNOMessagesHandler,
 * written from its callers in this project: a receiver that gets the messages of a topic in batches, registered per
 * topic with MessageConsumeTimerImpl.addTopicHandler.
 */
package com.huawei.netmatrix.unicbb.proxy.message;

import com.huawei.netmatrix.unicbb.nonblockservice.event.EventReceiver;
import com.huawei.netmatrix.unicbb.proxy.message.model.BatchSDNOMessages;

public abstract class BatchSDNOMessagesHandler implements EventReceiver<BatchSDNOMessages> {
    @Override
    public void receive(BatchSDNOMessages event) {
        handleMessage(event);
    }

    public abstract void handleMessage(BatchSDNOMessages batchMessage);

    public abstract String getHandlerName();
}
