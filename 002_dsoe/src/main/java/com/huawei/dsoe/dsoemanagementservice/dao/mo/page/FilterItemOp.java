/*
 * Lists the eight comparison operators a filter item may use. Each constant's name is the same
 * lowercase text as its JSON form, and both fromName and toString use that text.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum FilterItemOp {

    @JsonProperty("eq")
    EQ("eq"),
    @JsonProperty("ne")
    NE("ne"),
    @JsonProperty("gt")
    GT("gt"),
    @JsonProperty("lt")
    LT("lt"),
    @JsonProperty("ge")
    GE("ge"),
    @JsonProperty("le")
    LE("le"),
    @JsonProperty("like")
    LIKE("like"),
    @JsonProperty("in")
    IN("in");


    /**
     * Case-sensitive scan over all constants. For example, "ge" gives GE, while "GE", "gte" or
     * null throws BadReqException with PARAM_ENUM_OUTOFRANGE and the arguments "op" and the
     * rejected value.
     */
    public static FilterItemOp fromName(String name) throws ServiceException {
        for (FilterItemOp filterItemOp : FilterItemOp.values()) {
            if (StringUtils.equals(filterItemOp.getName(), name)) {
                return filterItemOp;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, new String[]{"op", name});
    }

    @Override
    public String toString() {
        return this.name;
    }

    private final String name;

    private FilterItemOp(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
