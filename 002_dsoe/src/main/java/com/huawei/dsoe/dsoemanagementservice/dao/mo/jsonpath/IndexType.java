/*
 * Names the index tables by value type (int, str64, uuid) and by owner: committed intent,
 * uncommitted intent or instance. Each constant holds a dotted lowercase table name that toString,
 * getName and fromName use, while JSON uses the capitalized @JsonProperty names. isImplIndexType
 * tells the instance tables apart by their name prefix.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.BadReqException;
import com.huawei.dsoe.dsoemanagementservice.errorcode.ExceptionErrorCode;

import org.apache.commons.lang3.StringUtils;

public enum IndexType
{
    /**
     * 意图INT类型索引表名
     */
    @JsonProperty("IntentInt")
    INTENTINT("intent.int"),

    /**
     * 意图STR64类型索引表名
     */
    @JsonProperty("IntentStr")
    INTENTSTR("intent.str"),

    /**
     * 意图UUID类型索引表名
     */
    @JsonProperty("IntentUuid")
    INTENTUUID("intent.uuid"),

    /**
     * 未提交意图INT类型索引表名
     */
    @JsonProperty("IntentUnCommittedInt")
    INTENTUNCOMMITTEDINT("intent.uncommitted.int"),

    /**
     * 未提交意图STR64类型索引表名
     */
    @JsonProperty("IntentUnCommittedStr")
    INTENTUNCOMMITTEDSTR("intent.uncommitted.str"),

    /**
     * 未提交意图UUID类型索引表名
     */
    @JsonProperty("IntentUnCommittedUuid")
    INTENTUNCOMMITTEDUUID("intent.uncommitted.uuid"),

    /**
     * 实例INT类型索引表名
     */
    @JsonProperty("ImplInt")
    IMPLINT("impl.int"),

    /**
     * 实例STR64类型索引表名
     */
    @JsonProperty("ImplStr")
    IMPLSTR("impl.str"),

    /**
     * 实例UUID类型索引表名
     */
    @JsonProperty("ImplUuid")
    IMPLUUID("impl.uuid");

    private final String name;

    IndexType(String valueType)
    {
        this.name = valueType;
    }

    public static IndexType fromName(String name)
            throws ServiceException
    {
        // Exact, case-sensitive match on the dotted name: "impl.int" gives IMPLINT, while
        // "ImplInt" or null ends in BadReqException.
        for (IndexType indexType : IndexType.values())
        {
            if (StringUtils.equals(indexType.getName(), name))
            {
                return indexType;
            }
        }
        throw new BadReqException(ExceptionErrorCode.PARAM_ENUM_OUTOFRANGE,
                new String[]{"indexType", name});
    }

    public boolean isImplIndexType() {
        // True only for the three "impl." names; "intent.int" and "intent.uncommitted.uuid" give
        // false.
        return name.startsWith("impl.");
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
