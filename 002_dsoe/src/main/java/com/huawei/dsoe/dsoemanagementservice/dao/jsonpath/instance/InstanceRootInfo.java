package com.huawei.dsoe.dsoemanagementservice.dao.jsonpath.instance;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * When parentServiceId is empty, decomposition uses rootId as the parent service ID.
 */
@Data
@NoArgsConstructor
public class InstanceRootInfo {
    /**
     * uuid in DB
     */
    private String rootId;

    /**
     * ID from Store
     */
    private String parentServiceId;

    /**
     * ImplID from Store
     */
    private String implID;

    /**
     * ServiceID from Store
     */
    private String rootServiceID;

    /**
     * NodeID from Store
     */
    private String nodeId;

    /**
     * NodeUniqueID from Store
     */
    private String nodeUniqueId;

    /**
     * 判断是服务模型拆解还是业务模型拆解
     */
    private boolean serviceDecompose;

    /**
     * nodeId and nodeUniqueId stay null and serviceDecompose stays false, so indexes built from
     * this are NODE type.
     */
    public InstanceRootInfo(String rootId, String parentServiceId, String implID, String rootServiceID) {
        this.rootId = rootId;
        this.parentServiceId = parentServiceId;
        this.implID = implID;
        this.rootServiceID = rootServiceID;
    }
}
