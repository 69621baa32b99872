/*
 * Classifies how a value is stored, pairing each kind with a lower-camel name and a one-byte code
 * from 0 to 3. fromValue looks up a kind by code and fromName by name. Both scan values() and
 * throw BadReqException with PARAM_ENUM_OUTOFRANGE on no match, so neither returns null. The
 * Jackson labels start with a capital letter and differ from the names used by fromName.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum ValueType {
    @JsonProperty("PrimitiveOrWrapperOrStringOrEnum")
    PRIMITIVEORWRAPPERORSTRINGORENUM("primitiveOrWrapperOrString", (byte)0x00),

    @JsonProperty("Obj")
    OBJ("obj", (byte)0x01),

    @JsonProperty("ListOfObject")
    LISTOFOBJECT("listOfObject", (byte)0x02),

    @JsonProperty("PrimitiveArray")
    PRIMITIVEARRAY("primitiveArray", (byte)0x03);

    ValueType(String valueType, byte value) {
        this.name = valueType;
        this.value = value;
    }

    /**
     * Example: 0x02 gives LISTOFOBJECT, while 0x04 or any negative byte throws, with the code
     * reported in decimal through Byte.toString.
     */
    public static ValueType fromValue(byte value) throws ServiceException {
        for (ValueType valueType : values()) {
            if (value == valueType.getValue()) {
                return valueType;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[] {"valueType", Byte.toString(value)});
    }

    /**
     * Matches the lower-camel name case-sensitively, so "obj" gives OBJ but the JSON label "Obj"
     * throws; null throws too.
     */
    public static ValueType fromName(String name) throws ServiceException {
        for (ValueType valueType : values()) {
            if (StringUtils.equals(valueType.getName(), name)) {
                return valueType;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[] {"valueType", name});
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    /**
     * Codes must stay distinct, because fromValue returns the first constant whose code matches.
     */
    private final byte value;

    public String getName() {
        return name;
    }

    public byte getValue() {
        return value;
    }
}
