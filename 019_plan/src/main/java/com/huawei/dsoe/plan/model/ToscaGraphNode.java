/*
 * Plan graph node that pairs a node id from the previous graph with one from the current graph;
 * either id may be absent. It records the chosen action, which starts at INIT, along with an
 * ignore flag and a checked flag. It also holds an UpdateFlag and parent/child links forming a
 * tree. As an INode it can be reported in a CircularDependencyException. There its id is
 * "pre:curr", with '*' standing in for a missing side, and its type is null.
 */
package com.huawei.dsoe.plan.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ToscaGraphNode implements INode {

    private String preNodeId;

    private String currNodeId;

    private ToscaNodeAction action = ToscaNodeAction.INIT;

    /**
     * 是否忽略当前节点
     */
    private boolean ignore;

    /**
     * Jackson skips this field; children point back through parent, so serializing both would
     * recurse.
     */
    @JsonIgnore
    private ToscaGraphNode parent;

    /**
     * Insertion-ordered and free of duplicates. equals is not overridden, so duplicates are judged
     * by object identity.
     */
    @JsonIgnore
    private Set<ToscaGraphNode> children = new LinkedHashSet<>();

    @JsonIgnore
    private boolean checked;

    @JsonIgnore
    private UpdateFlag updateFlag = new UpdateFlag();

    public ToscaGraphNode() {
    }

    public ToscaGraphNode(String preNodeId, String currNodeId) {
        this.preNodeId = preNodeId;
        this.currNodeId = currNodeId;
    }

    /**
     * A null or empty list is ignored. Each child gets this node as its parent, but it is not
     * removed from the children of any earlier parent.
     */
    public void addChild(List<ToscaGraphNode> childList) {
        if (CollectionUtils.isNotEmpty(childList)) {
            for (ToscaGraphNode child : childList) {
                this.children.add(child);
                child.setParent(this);
            }
        }
    }


    @Override
    public String toString() {
        // A missing id prints as "null", e.g. "null:vm1:CREATE".
        return preNodeId + ':' + currNodeId + ':' + action;
    }

    @Override
    public String getNodeId() {
        // An empty or null id becomes '*', e.g. pre "vm1" with no current id gives "vm1:*".
        return new StringBuilder()
                .append(StringUtils.isNotEmpty(preNodeId) ? preNodeId : '*')
                .append(':')
                .append(StringUtils.isNotEmpty(currNodeId) ? currNodeId : '*')
                .toString();
    }

    @Override
    public String getNodeType() {
        return null;
    }

    public String getPreNodeId() {
        return preNodeId;
    }

    public String getCurrNodeId() {
        return currNodeId;
    }

    public ToscaNodeAction getAction() {
        return action;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public ToscaGraphNode getParent() {
        return parent;
    }

    public Set<ToscaGraphNode> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public UpdateFlag getUpdateFlag() {
        return updateFlag;
    }

    public void setPreNodeId(String preNodeId) {
        this.preNodeId = preNodeId;
    }

    public void setCurrNodeId(String currNodeId) {
        this.currNodeId = currNodeId;
    }

    public void setAction(ToscaNodeAction action) {
        this.action = action;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public void setParent(ToscaGraphNode parent) {
        this.parent = parent;
    }

    /**
     * Swaps the whole set without updating the parent of any node in it.
     */
    public void setChildren(Set<ToscaGraphNode> children) {
        this.children = children;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setUpdateFlag(UpdateFlag updateFlag) {
        this.updateFlag = updateFlag;
    }
}
