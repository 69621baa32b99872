/*
 * Collects what an upgrade pass found: two change flags, node ids to delete, add or update, and
 * ApiUpgradeCommand lists for service info and for each node. Callers append commands through the
 * two add methods and read the live collections back through the getters, since nothing is copied
 * on the way in or out. The flags start false and the add methods never touch them, so they are
 * set separately through their setters.
 */
package com.huawei.dsoe.dataapi.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

public class DataUpgradeInfo {
    private boolean nodeInfoHasChange;
    private boolean serviceInfoHasChange;
    private List<String> needToDeleteNodeIds = Lists.newArrayList();
    private List<String> needToAddNodeIds = Lists.newArrayList();
    private List<String> needToUpdateNodeIds = Lists.newArrayList();
    /**
     * Keyed by node id; each value keeps commands in insertion order. Its setter can swap in
     * another map, which later adds then write into.
     */
    private Map<String, List<ApiUpgradeCommand>> nodeInfoUpgradeCommandMap = Maps.newHashMap();
    /**
     * Final with no setter, so the service command list can only grow through
     * addServiceInfoUpgadeCommand or through the list returned by its getter.
     */
    private final List<ApiUpgradeCommand> serviceInfoUpgradeCommands = Lists.newArrayList();

    public DataUpgradeInfo() {
    }

    public void addServiceInfoUpgadeCommand(ApiUpgradeCommand command) {
        this.serviceInfoUpgradeCommands.add(command);
    }

    public void addNodeInfoUpgradeCommand(String nodeId, ApiUpgradeCommand command) {
        // Example: adding c1 then c2 for node n1 first creates the list [c1], then appends to give
        // [c1, c2]; a repeated command is stored twice.
        if (this.nodeInfoUpgradeCommandMap.containsKey(nodeId)) {
            this.nodeInfoUpgradeCommandMap.get(nodeId).add(command);
        } else {
            this.nodeInfoUpgradeCommandMap.put(nodeId, Lists.newArrayList(new ApiUpgradeCommand[]{command}));
        }

    }

    public boolean isNodeInfoHasChange() {
        return this.nodeInfoHasChange;
    }

    public boolean isServiceInfoHasChange() {
        return this.serviceInfoHasChange;
    }

    public List<String> getNeedToDeleteNodeIds() {
        return this.needToDeleteNodeIds;
    }

    public List<String> getNeedToAddNodeIds() {
        return this.needToAddNodeIds;
    }

    public List<String> getNeedToUpdateNodeIds() {
        return this.needToUpdateNodeIds;
    }

    public Map<String, List<ApiUpgradeCommand>> getNodeInfoUpgradeCommandMap() {
        return this.nodeInfoUpgradeCommandMap;
    }

    public List<ApiUpgradeCommand> getServiceInfoUpgradeCommands() {
        return this.serviceInfoUpgradeCommands;
    }

    public void setNodeInfoHasChange(boolean nodeInfoHasChange) {
        this.nodeInfoHasChange = nodeInfoHasChange;
    }

    public void setServiceInfoHasChange(boolean serviceInfoHasChange) {
        this.serviceInfoHasChange = serviceInfoHasChange;
    }

    public void setNeedToDeleteNodeIds(List<String> needToDeleteNodeIds) {
        this.needToDeleteNodeIds = needToDeleteNodeIds;
    }

    public void setNeedToAddNodeIds(List<String> needToAddNodeIds) {
        this.needToAddNodeIds = needToAddNodeIds;
    }

    public void setNeedToUpdateNodeIds(List<String> needToUpdateNodeIds) {
        this.needToUpdateNodeIds = needToUpdateNodeIds;
    }

    public void setNodeInfoUpgradeCommandMap(Map<String, List<ApiUpgradeCommand>> nodeInfoUpgradeCommandMap) {
        this.nodeInfoUpgradeCommandMap = nodeInfoUpgradeCommandMap;
    }
}
