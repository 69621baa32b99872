/*
 * Converts the auto-rollback flag between three forms: the constant, the string "true" or "false",
 * and the byte 1 or 0. fromValue and fromName scan the constants and reject anything else with a
 * BadReqException that carries the parameter name and the input it got. Callers therefore get a
 * request error, never null.
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum IsAutoRollback {
    TRUE("true", (byte) 1),
    FALSE("false", (byte) 0);

    private final String name;
    private final byte value;

    IsAutoRollback(String provisionState, byte value) {
        this.name = provisionState;
        this.value = value;
    }

    /**
     * For example, 1 yields TRUE, 0 yields FALSE, and 2 throws with the detail "2".
     */
    public static IsAutoRollback fromValue(byte value) throws ServiceException {
        for (IsAutoRollback evalues : IsAutoRollback.values()) {
            if (value == evalues.getValue()) {
                return evalues;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"isAutoRollback", Byte.toString(value)});
    }

    public static IsAutoRollback fromName(String name) throws ServiceException {
        for (IsAutoRollback eValues : IsAutoRollback.values()) {
            // Matching is case-sensitive, and StringUtils.equals accepts null: "True" and null
            // both fall through to the exception.
            if (StringUtils.equals(eValues.getName(), name)) {
                return eValues;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"isAutoRollback", name});
    }

    @Override
    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
