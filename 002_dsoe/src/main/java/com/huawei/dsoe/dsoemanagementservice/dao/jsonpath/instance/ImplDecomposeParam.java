/*
 * Carries one node's id, instance and unique id into the helper's decomposeNodeInstance call.
 * decomposeImpl builds one per processed node, after newly added nodes have registered their
 * unique ids, so the unique id is null only for nodes absent from the id map.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import com.huawei.dsoe.implementation.NodeInstance;

/**
 * 底层节点分解参数
 */
public final class ImplDecomposeParam {
    private String nodeId;
    private NodeInstance nodeInstance;
    private String nodeUniqueId;

    public ImplDecomposeParam(NodeInstance nodeInstance, String nodeId, String nodeUniqueId) {
        this.nodeInstance = nodeInstance;
        this.nodeId = nodeId;
        this.nodeUniqueId = nodeUniqueId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public NodeInstance getNodeInstance() {
        return nodeInstance;
    }

    public String getNodeUniqueId() {
        return nodeUniqueId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeInstance(NodeInstance nodeInstance) {
        this.nodeInstance = nodeInstance;
    }

    public void setNodeUniqueId(String nodeUniqueId) {
        this.nodeUniqueId = nodeUniqueId;
    }

}
