package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * type of synchronization.
 */
public enum SyncType {

    /**
     * synchronize all data.
     */
    SYNC_ALL,

    /**
     * synchronize status information.
     */
    STATUS_ONLY,
    /**
     * repair.
     */
    REPAIR;

    /**
     * service property key field.
     */
    public static final String SYNC_TYPE = "syncType";

    /**
     * request parameter synchronization mode
     */
    public static final String SYNCHRONIZED_MODE = "synchronizedMode";
}
