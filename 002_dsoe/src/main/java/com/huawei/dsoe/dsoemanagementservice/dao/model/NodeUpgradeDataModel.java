/*
 * Collects node-level upgrade work for an implementation package as lists and as string-keyed maps
 * of index lists. Every collection is final and created empty, and each getter returns the live
 * instance, so callers fill the model in place. There are no setters, so no getter of a new
 * instance ever returns null.
 */
package com.huawei.dsoe.dsoemanagementservice.dao.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplNode;
import com.huawei.dsoe.dsoemanagementservice.dao.mo.jsonpath.ImplSpecialIndexMO;

import java.util.List;
import java.util.Map;

public class NodeUpgradeDataModel {
    /**
     * 需要检查升级的节点列表
     */
    private final List<String> nodeTypeList = Lists.newArrayList();

    public List<String> getNodeTypeList() {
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
     * 需要在L2层增加的索引列表
     */
    private final Map<String, List<ImplSpecialIndexMO>> needToAddL2Indexes = Maps.newHashMap();

    /**
     * The map starts with no keys, so a caller adding the first index under a key must first put a
     * new list for that key.
     */
    public Map<String, List<ImplSpecialIndexMO>> getNeedToAddL2Indexes() {
        return needToAddL2Indexes;
    }

    /**
     * 需要在L2层更新的索引列表
     */
    private final Map<String, List<ImplSpecialIndexMO>> needToUpdateL2Indexes = Maps.newHashMap();

    public Map<String, List<ImplSpecialIndexMO>> getNeedToUpdateL2Indexes() {
        return needToUpdateL2Indexes;
    }
}
