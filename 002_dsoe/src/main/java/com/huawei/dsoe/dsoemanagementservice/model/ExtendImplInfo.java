/*
 * Extends ImplInfo with two string maps, one from node ID to a unique node identifier and one of
 * package versions, exposed only through getters and setters.
 */
package com.huawei.dsoe.dsoemanagementservice.model;

import com.google.common.collect.Maps;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.Map;

public class ExtendImplInfo extends ImplInfo {
    //节点ID与节点唯一标识的映射
    Map<String, String> nodeIdAndNodeUniqueIdMap = Maps.newHashMap();
    Map<String, String> packageVersionMap;

    public void setNodeIdAndNodeUniqueIdMap(Map<String, String> nodeIdAndNodeUniqueIdMap) {
        this.nodeIdAndNodeUniqueIdMap = nodeIdAndNodeUniqueIdMap;
    }

    public void setPackageVersionMap(Map<String, String> packageVersionMap) {
        this.packageVersionMap = packageVersionMap;
    }

    public Map<String, String> getNodeIdAndNodeUniqueIdMap() {
        return nodeIdAndNodeUniqueIdMap;
    }

    public Map<String, String> getPackageVersionMap() {
        return packageVersionMap;
    }
}
