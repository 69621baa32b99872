/*
 * Service-level counterpart of NodeInfoUpgradeParam, without a node type. It holds a flag for a
 * resource mapping change, a flag for refreshing all indexes, both false by default, and a list of
 * JSON path strings.
 */
package com.huawei.dsoe.plugincbb.upgrade;

import com.google.common.collect.Lists;

import java.util.List;

public class ServiceInfoUpgradeParam {
    private boolean resourceMappingChange;
    private boolean allIndexesNeedRefresh;
    /**
     * Reachable only through getJsonPaths, which returns this same list for callers to fill.
     */
    private final List<String> jsonPaths = Lists.newArrayList();

    public boolean isResourceMappingChange() {
        return resourceMappingChange;
    }

    public boolean isAllIndexesNeedRefresh() {
        return allIndexesNeedRefresh;
    }

    public List<String> getJsonPaths() {
        return jsonPaths;
    }

    public ServiceInfoUpgradeParam setResourceMappingChange(boolean resourceMappingChange) {
        this.resourceMappingChange = resourceMappingChange;
        return this;
    }

    public ServiceInfoUpgradeParam setAllIndexesNeedRefresh(boolean allIndexesNeedRefresh) {
        this.allIndexesNeedRefresh = allIndexesNeedRefresh;
        return this;
    }
}
