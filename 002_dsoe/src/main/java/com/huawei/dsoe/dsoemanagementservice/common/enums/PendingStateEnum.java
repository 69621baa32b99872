/*
 * Maps a pending flag between the constants, the names "true" and "false" and the byte codes 1 and
 * 0. Unknown codes or names raise PARAM_ENUM_OUTOFRANGE, with "PendingStateEnum" as the field
 * text.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * PENDING_STATE
 */
public enum PendingStateEnum {
    /**
     * true
     */
    TRUE("true", (byte) 0x1),

    /**
     * false
     */
    FALSE("false", (byte) 0x0);

    /**
     * PENDING_STATE
     */
    private final String name;

    /**
     * PENDING_STATE_VALUE
     */
    private final byte value;

    PendingStateEnum(String pendingState, byte value) {
        this.name = pendingState;
        this.value = value;
    }

    /**
     * fromValue
     *
     * @param value statusValue
     * @return PendingStateEnum
     * @throws ServiceException eException
     */
    public static PendingStateEnum fromValue(byte value) throws ServiceException {
        // Only 0 and 1 match; for example, code 5 is rejected with the text "5".
        for (PendingStateEnum state : PendingStateEnum.values()) {
            if (value == state.getValue()) {
                return state;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "PendingStateEnum", Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name statusName
     * @return PendingStateEnum
     * @throws ServiceException eException
     */
    public static PendingStateEnum fromName(String name) throws ServiceException {
        for (PendingStateEnum state : PendingStateEnum.values()) {
            // The comparison is case-sensitive, so "True", "FALSE" and null are all rejected.
            if (StringUtils.equals(state.getName(), name)) {
                return state;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "PendingStateEnum", name);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints the lowercase name, not TRUE or FALSE.
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
