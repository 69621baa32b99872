/*
 * CURRENT_IMPLSTATE is code 0, HISTORY_IMPLSTATE 1 and DEFAULT_IMPLSTATE 3. Code 2 is unused, and
 * there is no lookup from a code back to a constant.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

/**
 * ImplStateEnum
 */
public enum ImplStateEnum {
    /**
     * CURRENT_IMPLSTATE
     */
    CURRENT_IMPLSTATE((byte) 0x0),

    /**
     * HISTORY_IMPLSTATE
     */
    HISTORY_IMPLSTATE((byte) 0x1),

    /**
     * DEFAULT_IMPLSTATE
     */
    DEFAULT_IMPLSTATE((byte) 0x3);

    ImplStateEnum(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    private final byte value;
}
