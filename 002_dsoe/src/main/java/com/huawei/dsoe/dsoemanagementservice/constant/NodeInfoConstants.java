package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 * @Description Service instance constant class
 */
public interface NodeInfoConstants {
    /**
     * 创建
     */
    String CREATE = "create";

    /**
     * 更新
     */
    String UPDATE = "update";

    /**
     * 删除
     */
    String DELETE = "delete";

    /**
     * nodes定义类型，包含serviceId，key，属性名的结构
     */
    String NODES = "nodes";

    /**
     * 属性列表，包含key，value，属性名的结构
     */
    String ATTRIBUTES = "attributes";

    /**
     * nodes定义类型，包含key,属性名的结构
     */
    String PROPERTIES = "properties";

    /**
     * packageName定义
     */
    String PACKAGE_NAME = "packageName";

    /**
     * 服务id
     */
    String SERVICEID = "serviceId";
    /**
     * 子订单UID
     */
    String ROOTSERVICEID = "rootServiceId";

    /**
     * nodeId
     */
    String NODEID = "nodeId";

    /**
     * 更新时间
     */
    String UPDATETIME = "updateTime";
}
