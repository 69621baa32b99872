/*
 * Represents a three-way consistency flag as a lowercase name and a byte code. Its lookups turn a
 * code or a name back into a constant and reject anything else with PARAM_ENUM_OUTOFRANGE for
 * "consistentState".
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * CONSISTENTSTATE_STATE
 */
public enum ConsistentStateEnum {
    /**
     * unknown
     */
    UNKNOWN("unknown", (byte) 0x2),

    /**
     * true
     */
    TRUE("true", (byte) 0x1),

    /**
     * false
     */
    FALSE("false", (byte) 0x0);

    /**
     * CONSISTENTSTATE_STATE
     */
    private final String name;

    /**
     * CONSISTENTSTATE_STATE_VALUE
     */
    private final byte value;

    /**
     * The codes are 0 for FALSE, 1 for TRUE and 2 for UNKNOWN, so a boolean's 0 and 1 map straight
     * onto the first two.
     */
    ConsistentStateEnum(String consistentState, byte value) {
        this.name = consistentState;
        this.value = value;
    }

    /**
     * fromValue
     *
     * @param value statusValue
     * @return ConsistentStateEnum
     * @throws ServiceException
     */
    public static ConsistentStateEnum fromValue(byte value) throws ServiceException {
        // This is a linear scan, and any code other than 0, 1 or 2 is rejected.
        for (ConsistentStateEnum state : ConsistentStateEnum.values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "consistentState", Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name statusName
     * @return ConsistentStateEnum
     * @throws ServiceException
     */
    public static ConsistentStateEnum fromName(String name) throws ServiceException {
        for (ConsistentStateEnum state : ConsistentStateEnum.values()) {
            // The match is case-sensitive, so only "true", "false" and "unknown" are accepted;
            // "True" and null are rejected.
            if (StringUtils.equals(state.getName(), name)) {
                return state;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "consistentState", name);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns the lowercase name, so TRUE prints as "true".
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
