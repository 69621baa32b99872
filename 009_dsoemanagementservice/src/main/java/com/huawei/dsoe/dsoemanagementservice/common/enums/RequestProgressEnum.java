/*
 * Named progress values from 0 to 100, read through getValue. Declaration order is not numeric
 * (END_PROGRESS, 100, comes before INIT_PROGRESS, 10), so ordinal() cannot stand in for progress
 * order.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

/**
 * <p>
 * RequestProgressEnum
 * </p>
 *
 */
public enum RequestProgressEnum {
    /**
     * start
     */
    START_PROGRESS(0),
    /**
     * end
     */
    END_PROGRESS(100),
    /**
     * initialization
     */
    INIT_PROGRESS(10),
    /**
     * first period
     */
    FIRST_PERIOD_PROGRESS(20);

    private final int progress;

    public int getValue() {
        return progress;
    }

    RequestProgressEnum(int progress) {
        this.progress = progress;
    }
}
