/*
 * Lists the index kinds a JSON path can have. Each kind has a short name, a byte code from 0 to 5,
 * and a JSON name given by @JsonProperty. fromValue and fromName scan all constants in declaration
 * order and return the first match. Unknown input raises BadReqException with
 * PARAM_ENUM_OUTOFRANGE and the rejected input.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum IsIndexed {
    /**
     * 不索引.
     */
    @JsonProperty("NotIndexed")
    NOTINDEXED("none", (byte) 0),
    /**
     * uuid索引.
     */
    @JsonProperty("IndexUuid")
    INDEXUUID("uuid", (byte) 1),
    /**
     * int索引.
     */
    @JsonProperty("IndexInt")
    INDEXINT("int", (byte) 2),
    /**
     * str64索引.
     */
    @JsonProperty("IndexStr64")
    INDEXSTR_64("str64", (byte) 3),
    /**
     * str255索引.
     */
    @JsonProperty("IndexStr255")
    INDEXSTR_255("str255", (byte) 4),
    /**
     * str索引.
     */
    @JsonProperty("IndexStr")
    INDEXSTR("str", (byte) 5);

    /**
     * Short name such as "int" or "str64". toString returns this rather than the constant name.
     */
    private final String name;

    private final byte value;

    /**
     * @param isIndexed 索引名称
     * @param value value
     */
    IsIndexed(final String isIndexed, final byte value) {
        this.name = isIndexed;
        this.value = value;
    }

    /**
     * @param value 枚举值
     * @return 枚举
     * @throws ServiceException 服务异常
     */
    public static IsIndexed fromValue(final byte value) throws ServiceException {
        // Example: fromValue((byte) 3) returns INDEXSTR_64, and fromValue((byte) 6) throws.
        for (IsIndexed eValues : values()) {
            if (value == eValues.getValue()) {
                return eValues;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, "index", String.valueOf(value));
    }

    /**
     * @param name 枚举名称
     * @return 枚举
     * @throws ServiceException 服务异常
     */
    public static IsIndexed fromName(final String name) throws ServiceException {
        for (IsIndexed eValues : values()) {
            // StringUtils.equals handles null, but every constant has a non-null name, so a null
            // name matches nothing and throws.
            if (StringUtils.equals(eValues.getName(), name)) {
                return eValues;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, "index", name);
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
