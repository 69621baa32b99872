/*
 * Names the two ways a loop is closed, automatic and manual, each with a display name and a byte
 * code, and converts either form back to a constant. Unmatched input raises BadReqException naming
 * this enum.
 */
package com.huawei.dsoe.eca.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;

import org.apache.commons.lang3.StringUtils;

public enum ClosedLoopType {
    /**
     * description:自动闭环.
     */
    AUTOMATIC("Automatic", (byte) 0),
    /**
     * description:手动闭环.
     */
    MANUAL("Manual", (byte) 1);

    private final String name;
    private final byte value;

    ClosedLoopType(String closedLoopType, byte value) {
        this.name = closedLoopType;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public byte getValue() {
        return this.value;
    }

    // 返回对应的枚举值
    public static ClosedLoopType fromName(String name) throws ServiceException {
        // The comparison is exact, so "Manual" matches but "manual" or null throws with the
        // rejected text.
        for (ClosedLoopType value : ClosedLoopType.values()) {
            if (StringUtils.equals(value.getName(), name)) {
                return value;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error", new String[] {"ClosedLoopType", name});
    }

    // 返回对应的枚举值
    public static ClosedLoopType fromValue(Byte value) throws ServiceException {
        for (ClosedLoopType closedLoopType : ClosedLoopType.values()) {
            // A null Byte never matches. (byte) 0 gives AUTOMATIC, and any code other than 0 or 1
            // throws.
            if ((value != null) && (value == closedLoopType.getValue())) {
                return closedLoopType;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error",
                new String[] {"ClosedLoopType", String.valueOf(value)});
    }

    @Override
    public String toString() {
        return this.name;
    }

}
