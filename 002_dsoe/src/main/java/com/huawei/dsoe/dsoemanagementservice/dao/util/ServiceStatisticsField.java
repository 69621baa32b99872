/*
 * Names three statistics field kinds, each with a one-byte code of 1, 2 or 3.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.util;

public enum ServiceStatisticsField {
    BASIC_FIELD((byte) 0x01), L1INTENT((byte) 0x02), L2INTENT((byte) 0x03);

    private final byte value;

    ServiceStatisticsField(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
