/*
 * Lists index kinds, each with a lowercase name for toString and getName, a capitalized JSON name,
 * and a byte from getValue: 0 for NORMALINDEX, 1 for NORMALINDEXL2, 2 for INDEXLISTWITHSORT.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 索引类型
 */
public enum IndexMode
{
    /**
     * N2V二级表的正常索引
     */
    @JsonProperty("NormalIndex")
    NORMALINDEX("normalIndex", (byte) 0),
    /**
     * 实例配置二级表的正常索引
     */
    @JsonProperty("NormalIndexL2")
    NORMALINDEXL2("normalIndexL2",  (byte) 1),
    /**
     * 索引列表和排序
     */
    @JsonProperty("IndexListWithSort")
    INDEXLISTWITHSORT("indexListWithSort", (byte) 2);

    private final String name;

    private final byte value;

    @Override
    public String toString()
    {
        return this.name;
    }

    public String getName()
    {
        return this.name;
    }

    public byte getValue()
    {
        return this.value;
    }

    /**
     * Both values are fixed per constant; this enum offers no lookup from a name or byte back to a
     * constant.
     */
    IndexMode(String name, byte value)
    {
        this.name = name;
        this.value = value;
    }
}
