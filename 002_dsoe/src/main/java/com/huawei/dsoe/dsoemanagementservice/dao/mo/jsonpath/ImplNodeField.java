/*
 * Names the node fields a request may refer to, currently only the update time. fromName turns a
 * request string back into a constant and rejects unknown names with BadReqException.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum ImplNodeField {
    UPDATE_TIME("updateTime");

    private String name;

    ImplNodeField(String name)
    {
        this.name = name;
    }

    public static ImplNodeField fromName(String name)
            throws ServiceException
    {
        // Exact, case-sensitive match, so null or "UpdateTime" throw.
        for (ImplNodeField implNodeField : ImplNodeField.values())
        {
            if (StringUtils.equals(implNodeField.getName(), name))
            {
                return implNodeField;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE, new String[]{"ImplNodeField", name});
    }

    public String getName()
    {
        return this.name;
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public static class ImplNodeConstantField {
        /**
         * Plain string constant equal to UPDATE_TIME's name, for places that need a compile-time
         * constant, such as annotation values or switch labels.
         */
        public static final String UPDATE_TIME = "updateTime";
    }

}
