/*
 * Pairs each action constant with a lowercase string, looks constants up from strings without
 * regard to case, and marks some actions as provisioning.
 */
package com.huawei.dsoe.fulfillment.model.enums;

import org.apache.commons.lang.StringUtils;

public enum TaskActionType {
    CREATE("create"), READ("read"), HOLD("hold"), UPDATE("update"), DELETE("delete"), SYNC("sync"), REPAIR("repair"), WORKFLOW("workflow"), BACKFILL("backfill");

    private final String value;

    /**
     * Gives the lowercase value rather than the constant name, so toString output passed to
     * fromValue returns the same constant.
     */
    public String toString() {
        return this.value;
    }

    /**
     * Returns null for null, empty or whitespace-only input and for any unmatched string; "Create"
     * yields CREATE.
     */
    public static TaskActionType fromValue(String actionType) {
        if (StringUtils.isBlank(actionType)) {
            return null;
        }
        for (TaskActionType toscaPropertyActionType : TaskActionType.values()) {
            if (toscaPropertyActionType.getValue().equalsIgnoreCase(actionType)) {
                return toscaPropertyActionType;
            }
        }
        return null;
    }

    /**
     * True only for CREATE, DELETE, UPDATE and HOLD; the other five actions give false.
     */
    public boolean isProvision() {
        return (this == CREATE || this == DELETE
                || this == UPDATE || this == HOLD) ?
                true : false;
    }

    private TaskActionType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
