/*
 * Two progress labels exposed through getName; their styles differ, "Finish" capitalised and
 * "non-execution" hyphenated lowercase, so string matches must use them exactly.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

/**
 * <p>
 * RequestProgressInfoEnum
 * </p>
 *
 */
public enum RequestProgressInfoEnum {
    /**
     * finished
     */
    FINISHED("Finish"),
    /**
     * not executed
     */
    NON_EXECUTE("non-execution");

    private String name;

    public String getName() {
        return name;
    }

    RequestProgressInfoEnum(String name) {
        this.name = name;
    }
}
