/*
 * Cache entry for a node change that has no known relation yet. The timestamp records when the
 * change was last put; MessageProcessor drops the entry once that time is more than 30 minutes
 * old.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.model;

import com.huawei.dsoe.implementation.NodeInstance;

/**
 * unmatched node
 *
 */
public class UnMatchedNode {
    private long timestamp;

    private NodeInstance nodeInstance;

    public long getTimestamp() {
        return timestamp;
    }

    public NodeInstance getNodeInstance() {
        return nodeInstance;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNodeInstance(NodeInstance nodeInstance) {
        this.nodeInstance = nodeInstance;
    }

    public UnMatchedNode(long timestamp, NodeInstance nodeInstance) {
        this.timestamp = timestamp;
        this.nodeInstance = nodeInstance;
    }
}
