/*
 * Two places where checked data can be located, each with the display name that getCommonName
 * returns, for example "Kafka" for KAFKA.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

/**
 * 校验包含数据的位置
 *
 */
public enum CheckDataPosition {
    /**
     * kafka
     */
    KAFKA("Kafka"),
    /**
     * inv
     */
    INV("inv");

    private final String commonName;

    CheckDataPosition(String commonName) {
        this.commonName = commonName;
    }

    public String getCommonName() {
        return commonName;
    }
}
