/*
 * Mutable data holder for one action entry, holding plain values plus expressions that are
 * evaluated later. order starts at 10, and every other field keeps Java's default until set.
 */
package com.huawei.dsoe.respkg.model;

import java.util.List;

/**
 * 定義動作信息
 */
public class ActionInfo {
    /**
     * Applied in the constructor, so an entry whose order is never set reports 10. setOrder with
     * any value, 0 included, replaces it.
     */
    private static final int DEFAULT_ORDER = 10;

    private String action;

    private String type;

    /**
     * This list and includeNodes are stored by reference without copying, and stay null if never
     * set.
     */
    private List<String> properties;

    private List<String> includeNodes;

    /**
     * condition, actionOnParent and group are expressions, so their values depend on the context
     * they are evaluated in and can differ between runs.
     */
    private AbstractExpression condition;

    private AbstractExpression actionOnParent;

    /**
     * Defaults to false when never set.
     */
    private boolean dryRun;

    private int order;

    private AbstractExpression group;

    public ActionInfo() {
        order = DEFAULT_ORDER;
    }

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public List<String> getProperties() {
        return properties;
    }

    public List<String> getIncludeNodes() {
        return includeNodes;
    }

    public AbstractExpression getCondition() {
        return condition;
    }

    public AbstractExpression getActionOnParent() {
        return actionOnParent;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public int getOrder() {
        return order;
    }

    public AbstractExpression getGroup() {
        return group;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProperties(List<String> properties) {
        this.properties = properties;
    }

    public void setIncludeNodes(List<String> includeNodes) {
        this.includeNodes = includeNodes;
    }

    public void setCondition(AbstractExpression condition) {
        this.condition = condition;
    }

    public void setActionOnParent(AbstractExpression actionOnParent) {
        this.actionOnParent = actionOnParent;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setGroup(AbstractExpression group) {
        this.group = group;
    }
}
