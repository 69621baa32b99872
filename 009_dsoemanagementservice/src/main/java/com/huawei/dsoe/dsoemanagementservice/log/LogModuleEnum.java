/*
 * Lists the log modules, each carrying the text that is stored in the logging thread context to
 * tag lines from that module.
 */
package com.huawei.dsoe.dsoemanagementservice.log;

public enum LogModuleEnum {
    /**
     * BatchRecover.
     */
    BATCH_RECOVER("BatchRecover"),

    SERVICE_UPGRADE("ServiceUpgrade"),

    BATCH_SYNC("BatchSync");


    /**
     * Text returned by getValue, fixed per constant.
     */
    private final String logModule;

    public String getValue() {
        return logModule;
    }

    /**
     * constructor.
     *
     * @param logModule log module.
     */
    LogModuleEnum(final String logModule) {
        this.logModule = logModule;
    }
}
