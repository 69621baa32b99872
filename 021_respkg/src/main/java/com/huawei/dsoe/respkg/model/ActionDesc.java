/*
 * Mutable data holder for a resource description, filled through setters and read through getters
 * with no validation or defaults beyond Java's. Lists are stored by reference as given, so the
 * caller and this object share them.
 */
package com.huawei.dsoe.respkg.model;

import java.util.List;

/**
 * 此类为资源包的描述，用于定义action实现功能
 */
public class ActionDesc {
    private String name;

    private String type;

    private List<String> excludes;

    private List<String> unchangeable;

    private List<String> keyId;

    /**
     * An expression rather than a fixed value, so its result depends on the context it is later
     * evaluated in.
     */
    private AbstractExpression lowerData;

    /**
     * Defaults to false when never set. maxConcurrentSize likewise defaults to 0, and what 0 means
     * is up to the code that reads it.
     */
    private boolean exceptionWarn;

    private int maxConcurrentSize;

    /**
     * Stays null if never set, so readers must handle a description without actions.
     */
    private List<ActionInfo> actions;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public List<String> getUnchangeable() {
        return unchangeable;
    }

    public List<String> getKeyId() {
        return keyId;
    }

    public AbstractExpression getLowerData() {
        return lowerData;
    }

    public boolean isExceptionWarn() {
        return exceptionWarn;
    }

    public int getMaxConcurrentSize() {
        return maxConcurrentSize;
    }

    public List<ActionInfo> getActions() {
        return actions;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExcludes(List<String> excludes) {
        this.excludes = excludes;
    }

    public void setUnchangeable(List<String> unchangeable) {
        this.unchangeable = unchangeable;
    }

    public void setKeyId(List<String> keyId) {
        this.keyId = keyId;
    }

    public void setLowerData(AbstractExpression lowerData) {
        this.lowerData = lowerData;
    }

    public void setExceptionWarn(boolean exceptionWarn) {
        this.exceptionWarn = exceptionWarn;
    }

    public void setMaxConcurrentSize(int maxConcurrentSize) {
        this.maxConcurrentSize = maxConcurrentSize;
    }

    public void setActions(List<ActionInfo> actions) {
        this.actions = actions;
    }
}
