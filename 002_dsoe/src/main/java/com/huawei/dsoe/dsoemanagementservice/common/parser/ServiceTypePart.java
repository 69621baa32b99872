package com.huawei.dsoe.dsoemanagementservice.common.parser;

/**
 * 服务类型<br>
 * <p/>
 */
public enum ServiceTypePart {

    /**
     * 服务类型
     */
    SERVICE_TYPE,

    /**
     * 服务版本
     */
    SERVICE_TYPE_VERSION,

    /**
     * 节点类型
     */
    NODE_TYPE
}
