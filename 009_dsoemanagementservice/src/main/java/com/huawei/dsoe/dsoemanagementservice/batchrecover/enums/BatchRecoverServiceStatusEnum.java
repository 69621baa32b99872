/*
 * Pairs a success status and a failed status with the lowercase string each returns from getName.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.enums;

public enum BatchRecoverServiceStatusEnum {
    /**
     * 成功
     */
    SUCCESS("success"),
    /**
     * 失败
     */
    FAILED("failed");

    private final String name;

    BatchRecoverServiceStatusEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
