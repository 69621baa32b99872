package com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath;

/**
 * 索引对象的类型
 */
public enum IndexMOType
{
    /**
     * 服务
     */
    SERVICE,

    /**
     * 节点
     */
    NODE
}
