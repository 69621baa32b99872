/*
 * Maps a two-valued flag between the constants, the names "true" and "false" and the byte codes 1
 * and 0. Unknown codes or names are rejected with PARAM_ENUM_OUTOFRANGE, naming the field
 * "isFinish".
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

/**
 * IsFinish
 */
public enum IsFinish {
    /**
     * true
     */
    TRUE("true", (byte) 0x1),

    /**
     * false
     */
    FALSE("false", (byte) 0x0);

    /**
     * IsFinish
     */
    private final String name;

    /**
     * IsFinish__VALUE
     */
    private final byte value;

    IsFinish(String provisionState, byte value) {
        this.name = provisionState;
        this.value = value;
    }

    /**
     * fromValue
     *
     * @param value value
     * @return IsFinish
     * @throws ServiceException
     */
    public static IsFinish fromValue(byte value) throws ServiceException {
        // Only 0 and 1 are accepted; for example, 2 is rejected with the text "2".
        for (IsFinish e : IsFinish.values()) {
            if (value == e.getValue()) {
                return e;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "isFinish", Byte.toString(value));
    }

    /**
     * fromName
     *
     * @param name eName
     * @return IsFinish
     * @throws ServiceException
     */
    public static IsFinish fromName(String name) throws ServiceException {
        for (IsFinish e : IsFinish.values()) {
            // The match is case-sensitive, so "TRUE" and null do not match.
            if (StringUtils.equals(e.getName(), name)) {
                return e;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "isFinish", name);
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns the lowercase name, so a constant prints as "true" or "false".
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
