/*
 * Wraps one node of an implementation graph. It holds the node id, its NodeInstance, a resource
 * flag, and sets of property and attribute dependencies. The node type is read from the
 * NodeInstance and is null when there is none. A node is fake exactly when it is not a resource.
 * allChildrenIds flattens the instance's child indexes into one queue of ids. The dependency sets
 * are null until their setters are called.
 */
package com.huawei.dsoe.plan.model;

import com.huawei.dsoe.implementation.ChildIndex;
import com.huawei.dsoe.implementation.ChildrenIndexSameDna;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Set;

public class ToscaNode implements INode {

    private String nodeId;

    private boolean isResource;

    private NodeInstance nodeInstance;

    private Set<String> propsDeps;

    private Set<String> attrsDeps;

    public ToscaNode() {
    }

    public ToscaNode(String nodeId, NodeInstance nodeInstance, boolean isResource) {
        this.nodeId = nodeId;
        this.nodeInstance = nodeInstance;
        this.isResource = isResource;
    }

    @Override
    public String getNodeId() {
        return nodeId;
    }

    @Override
    public String getNodeType() {
        // Null-safe: yields null when no NodeInstance was given.
        return Optional.ofNullable(nodeInstance)
                .map(NodeInstance::getType)
                .orElse(null);
    }

    /**
     * 是否为假节点
     *
     * @return true-是假节点，false-非假节点
     */
    public boolean isFakeNode() {
        return !isResource;
    }

    public Deque<String> allChildrenIds() {
        // Returns null rather than an empty deque when there is no instance or no children, so
        // callers must check for null.
        if (nodeInstance == null || nodeInstance.getChildren() == null || nodeInstance.getChildren().isEmpty()) {
            return null;
        }

        Deque<String> ids = new LinkedList<>();
        // Ids follow the iteration order of the children map. Each group adds its single node when
        // singleton, or else the number of every entry in its multi-node list.
        for (ChildrenIndexSameDna sameDna : nodeInstance.getChildren().values()) {
            if (sameDna.isSingleton()) {
                ids.add(sameDna.getSingleNode());
            } else {
                for (ChildIndex index : sameDna.getMultiNodes()) {
                    ids.add(index.getNumber());
                }
            }
        }
        return ids;
    }

    public boolean isResourceNode() {
        return isResource;
    }

    public NodeInstance getNodeInstance() {
        return nodeInstance;
    }

    public Set<String> getPropsDeps() {
        return propsDeps;
    }

    public void setPropsDeps(Set<String> propsDeps) {
        this.propsDeps = propsDeps;
    }

    public Set<String> getAttrsDeps() {
        return attrsDeps;
    }

    public void setAttrsDeps(Set<String> attrsDeps) {
        this.attrsDeps = attrsDeps;
    }
}
