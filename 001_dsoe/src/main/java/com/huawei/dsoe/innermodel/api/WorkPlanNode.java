/*
 * Bean describing the planned handling of one node: the action, what changed, its level in the
 * instance tree, and its predecessor and successor node ids. The three lists start empty, but
 * their getters hand out the live lists and their setters store whatever reference is passed, null
 * included.
 */
package com.huawei.dsoe.innermodel.api;

import java.util.ArrayList;
import java.util.List;

// 语义：本节点的处理动作
public class WorkPlanNode {
    // 服务名称
    private String packageName;
    // 节点名称
    private String nodeId;
    // 节点类型
    private String nodeType;
    // 本节点需要执行的动作：create delete  update none
    private String action;
    // 本节点属性变化情况
    private String actionName;

    // 本节点是否可以忽略（待评估）
    private boolean ignore;
    // 本节点在实例图中的层级：-1（不再实例图中），0（根），1，2……（中间节点），Integer.MAX（叶子节点，无儿子）
    private Integer level;
    // 本节点属性变化详情，自然语言格式（更新时候有）
    private List<String> changedProperties = new ArrayList<>();
    // 前置节点
    private List<String> predecessors = new ArrayList<>();
    // 后续节点
    private List<String> successors = new ArrayList<>();

    public String getPackageName() {
        return packageName;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNodeType() {
        return nodeType;
    }

    /**
     * A plain String, so values beyond those listed in the field comment are not rejected.
     */
    public String getAction() {
        return action;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Defaults to false when never set.
     */
    public boolean isIgnore() {
        return ignore;
    }

    /**
     * Boxed, so it is null until set, which differs from the -1 used for a node outside the
     * instance graph.
     */
    public Integer getLevel() {
        return level;
    }

    public List<String> getChangedProperties() {
        return changedProperties;
    }

    /**
     * Adding to the returned list changes this node directly.
     */
    public List<String> getPredecessors() {
        return predecessors;
    }

    public List<String> getSuccessors() {
        return successors;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setChangedProperties(List<String> changedProperties) {
        this.changedProperties = changedProperties;
    }

    public void setPredecessors(List<String> predecessors) {
        this.predecessors = predecessors;
    }

    public void setSuccessors(List<String> successors) {
        this.successors = successors;
    }
}
