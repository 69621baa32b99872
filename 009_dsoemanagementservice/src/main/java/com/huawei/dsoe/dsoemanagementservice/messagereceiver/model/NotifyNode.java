/*
 * Links a changed node instance to one serviceId and nodeId that reference it. matchNodes builds
 * one per relation pair, so several NotifyNodes can share the same instance. toString leaves
 * nodeInstance out.
 */
package com.huawei.dsoe.dsoemanagementservice.messagereceiver.model;

import com.huawei.dsoe.implementation.NodeInstance;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * notify nodes
 *
 */
@Getter
@Setter
@ToString(exclude = "nodeInstance")
public class NotifyNode {
    private String serviceId;

    private String nodeId;

    private NodeInstance nodeInstance;

    private long timestamp;

    public NotifyNode(String serviceId, String nodeId, NodeInstance nodeInstance) {
        this.serviceId = serviceId;
        this.nodeId = nodeId;
        this.nodeInstance = nodeInstance;
    }

    public NotifyNode() {
    }

    /**
     * The three-argument constructor leaves timestamp at 0.
     */
    public NotifyNode(String serviceId, String nodeId, NodeInstance nodeInstance, long timestamp) {
        this.serviceId = serviceId;
        this.nodeId = nodeId;
        this.nodeInstance = nodeInstance;
        this.timestamp = timestamp;
    }
}
