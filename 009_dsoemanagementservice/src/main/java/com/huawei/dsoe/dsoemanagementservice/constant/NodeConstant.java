package com.huawei.dsoe.dsoemanagementservice.constant;

/**
 *
 * NodeConstant
 *
 */
public interface NodeConstant {

    /**
     * NODES
     */
    String NODES = "nodes";

    /**
     * NODE_INFOS
     */
    String NODE_INFOS = "nodeInfos";

    /**
     * STATUS
     */
    String STATUS = "status";

    /**
     * UPDATE_TIME
     */
    String UPDATE_TIME = "updateTime";

    /**
     * RESPONSE_CODE
     */
    String RESPONSE_CODE = "responseCode";
}
