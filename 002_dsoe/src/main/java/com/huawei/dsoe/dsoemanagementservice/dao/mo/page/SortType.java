/*
 * Lists the two sort directions. Each carries its lowercase text, which toString returns and
 * fromName matches.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.page;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum SortType {
    ASC("asc"),
    DESC("desc");


    /**
     * For example, "asc" gives ASC, while "ASC" or null throws BadReqException with
     * PARAM_ENUM_OUTOFRANGE and the arguments "sortType" and the value. BasicFilterParam keeps
     * sortType as a raw String, so this check runs only where a caller converts it.
     */
    public static SortType fromName(String name) throws ServiceException {
        for (SortType filterItemOp : SortType.values()) {
            if (StringUtils.equals(filterItemOp.getName(), name)) {
                return filterItemOp;
            }
        }

        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, new String[]{"sortType", name});
    }

    @Override
    public String toString() {
        return this.name;
    }

    private final String name;

    private SortType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
