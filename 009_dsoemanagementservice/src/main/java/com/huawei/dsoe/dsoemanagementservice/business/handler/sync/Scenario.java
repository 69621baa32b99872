package com.huawei.dsoe.dsoemanagementservice.business.handler.sync;

/**
 * Each value string is passed to fulfillment tree inference as the scenario name.
 */
enum Scenario {
    /**
     * query
     */
    QUERY("query"),

    /**
     * repair
     */
    REPAIR("repair"),

    /**
     * recover
     */
    RECOVER("recover");

    private String value;

    Scenario(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
