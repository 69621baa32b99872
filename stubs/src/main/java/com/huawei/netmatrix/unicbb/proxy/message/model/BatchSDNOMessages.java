/*
 * Stand-in for the outside framework class com.huawei.netmatrix.unicbb.proxy.message.model.BatchSDNOMessages, written
 * from its callers in this project: the messages of one topic handed to a consumer together. Its id is the topic.
 */
package com.huawei.netmatrix.unicbb.proxy.message.model;

import com.huawei.netmatrix.unicbb.model.base.message.SDNOMessage;
import com.huawei.netmatrix.unicbb.nonblockservice.event.Event;

import java.util.ArrayList;
import java.util.List;

public class BatchSDNOMessages extends Event {
    private final String id;

    private final List<SDNOMessage> sdnoMessageList;

    private final int weights;

    private final long timestamp = System.currentTimeMillis();

    public BatchSDNOMessages(String topic, List<SDNOMessage> sdnoMessageList) {
        this.id = topic;
        this.sdnoMessageList = sdnoMessageList == null ? new ArrayList<>() : sdnoMessageList;
        this.weights = this.sdnoMessageList.size();
    }

    /**
     * The topic of the messages.
     */
    public String getId() {
        return id;
    }

    public List<SDNOMessage> getSdnoMessageList() {
        return sdnoMessageList;
    }

    /**
     * The number of messages the batch was made with.
     */
    public int getWeights() {
        return weights;
    }

    /**
     * When the batch was made, in epoch milliseconds.
     */
    public long getTimestamp() {
        return timestamp;
    }
}
