/*
 * Carries upgrade parameters for one node type: whether its resource mapping changed, whether all
 * its indexes need refreshing, and a list of JSON path strings. The booleans start false and
 * nodeType starts null. Setters return this so a value can be built in one chained expression.
 */
package com.huawei.dsoe.plugincbb.upgrade;

import com.google.common.collect.Lists;

import java.util.List;

public class NodeInfoUpgradeParam {
    private boolean resourceMappingChange;
    private String nodeType;
    private boolean allIndexesNeedRefresh;
    /**
     * No setter exists; paths are added through the list from getJsonPaths, which is this same
     * instance.
     */
    private final List<String> jsonPaths = Lists.newArrayList();

    public boolean isResourceMappingChange() {
        return resourceMappingChange;
    }

    public String getNodeType() {
        return nodeType;
    }

    public boolean isAllIndexesNeedRefresh() {
        return allIndexesNeedRefresh;
    }

    public List<String> getJsonPaths() {
        return jsonPaths;
    }

    public NodeInfoUpgradeParam setResourceMappingChange(boolean resourceMappingChange) {
        this.resourceMappingChange = resourceMappingChange;
        return this;
    }

    public NodeInfoUpgradeParam setNodeType(String nodeType) {
        this.nodeType = nodeType;
        return this;
    }

    public NodeInfoUpgradeParam setAllIndexesNeedRefresh(boolean allIndexesNeedRefresh) {
        this.allIndexesNeedRefresh = allIndexesNeedRefresh;
        return this;
    }
}
