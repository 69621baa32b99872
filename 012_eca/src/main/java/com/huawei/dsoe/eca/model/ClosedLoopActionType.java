/*
 * Maps the two closed-loop action modes to a display name and a byte code, and converts either
 * form back to a constant. When nothing matches, it raises BadReqException with the enum's name
 * and the rejected input.
 */
package com.huawei.dsoe.eca.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;

import org.apache.commons.lang3.StringUtils;

public enum ClosedLoopActionType {
    /**
     * description: 用于在多个选项中选择一个执行.
     */
    CHOICES("Choices", (byte) 0),
    /**
     * description: 执行一组动作.
     */
    SEQUENCE("Sequence", (byte) 1);

    private final String name;
    private final byte value;

    ClosedLoopActionType(String actionType, byte value) {
        this.name = actionType;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public byte getValue() {
        return this.value;
    }

    // 返回对应的枚举值
    public static ClosedLoopActionType fromName(String name) throws ServiceException {
        // StringUtils.equals is case-sensitive and null-safe, so "sequence" or null falls through
        // to the throw instead of matching.
        for (ClosedLoopActionType value : ClosedLoopActionType.values()) {
            if (StringUtils.equals(value.getName(), name)) {
                return value;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error", new String[] {"ClosedLoopActionType", name});
    }

    // 返回对应的枚举值
    public static ClosedLoopActionType fromValue(Byte value) throws ServiceException {
        for (ClosedLoopActionType closedLoopActionType : ClosedLoopActionType.values()) {
            // Unboxes the Byte before comparing. A null never matches, so fromValue(null) throws
            // with "null" as the argument, while (byte) 1 returns SEQUENCE.
            if ((value != null) && (value == closedLoopActionType.getValue())) {
                return closedLoopActionType;
            }
        }
        throw new BadReqException("closedloop.eca.enum_out_of_range.error",
                new String[] {"ClosedLoopActionType", String.valueOf(value)});
    }

    /**
     * Returns the display name, so concatenation and logging show "Choices" rather than "CHOICES".
     */
    @Override
    public String toString() {
        return this.name;
    }
}
