/*
 * Gathers upgrade changes to be written to the database, grouped by what is changed and by L1 or
 * L2 level. All collections except the two version maps are final, start empty and are returned
 * live by their getters, so callers add to them in place. The two version maps also start as empty
 * maps, but their setters can replace them, after which the getters return whatever map was passed
 * in, including null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.IndexType;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceSpecialIndexMO;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ServiceUpgradeInfoMO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * UpgradeDataDBSaveModel:待数据存入DB
 *
 */
public class UpgradeDataDBSaveModel {

    /**
     * 升级时需要检查的节点类型列表
     */
    private final Set<String> nodeTypeList = Sets.newHashSet();

    /**
     * Returns a hash set, unlike the list in the node model, so adding the same node type twice
     * keeps one entry and iteration order is not fixed.
     */
    public Set<String> getNodeTypeList() {
        return nodeTypeList;
    }

    /**
     * 实施包中需要删除的节点列表
     */
    private final List<String> needToDeleteNodes = Lists.newArrayList();

    public List<String> getNeedToDeleteNodes() {
        return needToDeleteNodes;
    }

    /**
     * 实施包中需要增加的节点列表
     */
    private final List<ImplNode> needToAddNodes = Lists.newArrayList();

    public List<ImplNode> getNeedToAddNodes() {
        return needToAddNodes;
    }

    /**
     * 需要在L1层增加的服务实例信息列表
     */
    private final List<ServiceUpgradeInfoMO> needToAddServiceUpgradeInfos = Lists.newArrayList();

    public List<ServiceUpgradeInfoMO> getNeedToAddServiceUpgradeInfos() {
        return needToAddServiceUpgradeInfos;
    }

    /**
     * 需要在L1层更新的服务实例信息列表
     */
    private final List<ServiceUpgradeInfoMO> needToUpdateServiceUpgradeInfos = Lists.newArrayList();

    public List<ServiceUpgradeInfoMO> getNeedToUpdateServiceUpgradeInfos() {
        return needToUpdateServiceUpgradeInfos;
    }

    /**
     * 需要在L1层增加的索引列表
     */
    private final Map<IndexType, List<IndexMO>> needToAddL1Indexes = Maps.newHashMap();

    /**
     * The map starts with no keys, so a caller adding the first index of an IndexType must put a
     * new list for that type.
     */
    public Map<IndexType, List<IndexMO>> getNeedToAddL1Indexes() {
        return needToAddL1Indexes;
    }

    /**
     * 需要在L1层删除的索引列表
     */
    private final Map<IndexType, List<IndexMO>> needToDeleteL1Indexes = Maps.newHashMap();

    public Map<IndexType, List<IndexMO>> getNeedToDeleteL1Indexes() {
        return needToDeleteL1Indexes;
    }

    /**
     * 需要在L2层增加的节点索引列表
     */
    private final Map<String, List<ImplSpecialIndexMO>> needToAddNodeL2Indexes = Maps.newHashMap();

    /**
     * Node L2 indexes are keyed by a string, while the service L2 indexes below are one flat list
     * with no key.
     */
    public Map<String, List<ImplSpecialIndexMO>> getNeedToAddNodeL2Indexes() {
        return needToAddNodeL2Indexes;
    }

    /**
     * 需要在L2层更新的节点索引列表
     */
    private final Map<String, List<ImplSpecialIndexMO>> needToUpdateNodeL2Indexes = Maps.newHashMap();

    public Map<String, List<ImplSpecialIndexMO>> getNeedToUpdateNodeL2Indexes() {
        return needToUpdateNodeL2Indexes;
    }

    /**
     * 需要在L2层更新的服务实例索引列表
     */
    private final List<ServiceSpecialIndexMO> needToUpdateServiceL2Indexes = Lists.newArrayList();

    public List<ServiceSpecialIndexMO> getNeedToUpdateServiceL2Indexes() {
        return needToUpdateServiceL2Indexes;
    }

    /**
     * This map is not final, unlike the collections above, so setServiceVersionMap replaces it
     * outright rather than merging into it.
     */
    private Map<String, List<String>> serviceVersionMap = Maps.newHashMap();

    private Map<String, List<String>> implPackageVersionMap = Maps.newHashMap();

    /**
     * Stores the reference passed in, so the caller's later changes to that map are seen here, and
     * passing null makes the getter return null.
     */
    public void setServiceVersionMap(Map<String, List<String>> serviceVersionMap) {
        this.serviceVersionMap = serviceVersionMap;
    }

    public void setImplPackageVersionMap(Map<String, List<String>> implPackageVersionMap) {
        this.implPackageVersionMap = implPackageVersionMap;
    }

    /**
     * 待升级的业务包版本
     */
    public Map<String, List<String>> getServiceVersionMap() {
        return serviceVersionMap;
    }

    /**
     * 待升级的实施包版本
     */
    public Map<String, List<String>> getImplPackageVersionMap() {
        return implPackageVersionMap;
    }
}
