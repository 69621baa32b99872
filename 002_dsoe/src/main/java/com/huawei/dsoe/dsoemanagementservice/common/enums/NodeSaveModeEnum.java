/*
 * Names two save modes, TOTAL with code 0 and DIFF with code 1. fromValue turns a stored byte back
 * into a constant and rejects any other code with PARAM_ENUM_OUTOFRANGE for "NodeSaveMode".
 */
package com.huawei.dsoe.dsoemanagementservice.common.enums;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

/**
 * NodeSaveModeEnum
 */
public enum NodeSaveModeEnum {
    /**
     * TOTAL
     */
    TOTAL((byte) 0),

    /**
     * DIFF
     */
    DIFF((byte) 1);

    /**
     * The parameter is a boxed Byte, so each byte literal is boxed and then unboxed into the
     * primitive field.
     */
    NodeSaveModeEnum(Byte value) {
        this.value = value;
    }

    public byte getValue() {
        return this.value;
    }

    private final byte value;

    /**
     * fromValue
     *
     * @param value value
     * @return NodeSaveModeEnum
     * @throws ServiceException
     */
    public static NodeSaveModeEnum fromValue(byte value) throws ServiceException {
        for (NodeSaveModeEnum saveMode : NodeSaveModeEnum.values()) {
            if (saveMode.getValue() == value) {
                return saveMode;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                "NodeSaveMode", String.valueOf(value));
    }
}
