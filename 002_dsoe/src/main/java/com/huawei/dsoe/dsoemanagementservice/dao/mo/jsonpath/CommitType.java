/*
 * Maps a commit state to a lowercase name, which fromName, toString and getName use, while Jackson
 * reads and writes the capitalized @JsonProperty names instead. fromName is the only way back from
 * a lowercase string, and it rejects anything it does not know.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum CommitType
{
    /**
     * 已提交
     */
    @JsonProperty("Committed")
    COMMITTED("committed"),

    /**
     * 未提交
     */
    @JsonProperty("UnCommitted")
    UNCOMMITTED("uncommitted"),

    /**
     * 历史
     */
    @JsonProperty("History")
    HISTORY("history");

    private final String name;

    CommitType(String valueType)
    {
        this.name = valueType;
    }

    public static CommitType fromName(String name)
            throws ServiceException
    {
        // Scans all three constants with an exact, case-sensitive match, so "Committed" or a null
        // name matches none and reaches the BadReqException, which carries the field label and the
        // rejected value.
        for (CommitType committedType : CommitType.values())
        {
            if (StringUtils.equals(committedType.getName(), name))
            {
                return committedType;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"commitType", name});
    }

    @Override
    public String toString()
    {
        return this.name;
    }

    public String getName()
    {
        return this.name;
    }

}
