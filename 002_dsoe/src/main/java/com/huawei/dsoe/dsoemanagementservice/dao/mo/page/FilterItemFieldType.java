/*
 * Enumerates the kinds of field a filter item can target. Each constant carries a lowercase-first
 * name that fromName and toString use, while JSON reads and writes the capitalised @JsonProperty
 * text instead.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum FilterItemFieldType {
    @JsonProperty("Intent")
    INTENT("intent"),
    @JsonProperty("IntentIndex")
    INTENTINDEX("intentIndex"),
    @JsonProperty("ImplIndex")
    IMPLINDEX("implIndex");

    /**
     * Linear, case-sensitive lookup by name. For example, "intentIndex" maps to INTENTINDEX, but
     * "IntentIndex" or null matches nothing and throws BadReqException with PARAM_ENUM_OUTOFRANGE,
     * naming "fieldBasicType" and the rejected value.
     */
    public static FilterItemFieldType fromName(String name) throws ServiceException {
        for (FilterItemFieldType filterItemOp : FilterItemFieldType.values()) {
            if (StringUtils.equals(filterItemOp.getName(), name)) {
                return filterItemOp;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, new String[]{"fieldBasicType", name});
    }

    @Override
    public String toString() {
        return this.name;
    }

    private final String name;

    private FilterItemFieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
