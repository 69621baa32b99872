/*
 * Mutable holder for the index data an upgrade comparison works on: level-1 indexes grouped by
 * index type, the special indexes of the service and of its impls, nodes still to be added, and
 * the stored upgrade info. The level-1 map and the node list are created empty and filled in place
 * through their getters. The other three fields stay null until they are set.
 */
package com.huawei.dsoe.versionupgrade.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;

import java.util.List;
import java.util.Map;

public class UpgradeDataCompareModel {
    /**
     * 转化为1层节点的索引map
     */
    private final Map<IndexType, List<IndexMO>> l1IndexMap = Maps.newHashMap();

    /**
     * 用于存储服务特殊节点的索引
     */
    private ServiceSpecialIndexMO serviceSpecialIndexMO;

    /**
     * 用于存储实现特殊节点的索引
     */
    private Map<String, List<ImplSpecialIndexMO>> implSpecialIndexMOMap;

    /**
     * This field is final and never replaced, so callers add nodes through getNeedToAddNodeList.
     */
    private final List<ImplNode> needToAddNodeList = Lists.newArrayList();

    private ServiceUpgradeInfoMO serviceUpgradeInfoMO;

    public void setServiceSpecialIndexMO(ServiceSpecialIndexMO serviceSpecialIndexMO) {
        this.serviceSpecialIndexMO = serviceSpecialIndexMO;
    }

    public void setImplSpecialIndexMOMap(Map<String, List<ImplSpecialIndexMO>> implSpecialIndexMOMap) {
        this.implSpecialIndexMOMap = implSpecialIndexMOMap;
    }

    public void setServiceUpgradeInfoMO(ServiceUpgradeInfoMO serviceUpgradeInfoMO) {
        this.serviceUpgradeInfoMO = serviceUpgradeInfoMO;
    }

    public Map<IndexType, List<IndexMO>> getL1IndexMap() {
        return l1IndexMap;
    }

    public ServiceSpecialIndexMO getServiceSpecialIndexMO() {
        return serviceSpecialIndexMO;
    }

    /**
     * Returns null until setImplSpecialIndexMOMap runs. The map is returned as it is stored, so
     * changes made by a caller show up here.
     */
    public Map<String, List<ImplSpecialIndexMO>> getImplSpecialIndexMOMap() {
        return implSpecialIndexMOMap;
    }

    public List<ImplNode> getNeedToAddNodeList() {
        return needToAddNodeList;
    }

    public ServiceUpgradeInfoMO getServiceUpgradeInfoMO() {
        return serviceUpgradeInfoMO;
    }
}
