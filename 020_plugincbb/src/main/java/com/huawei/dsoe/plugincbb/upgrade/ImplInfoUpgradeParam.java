/*
 * Describes implementation-level changes during a data upgrade: whether node relations changed,
 * whether all nodes changed, and per-node parameters. Both flags start false, and setters return
 * this for chaining.
 */
package com.huawei.dsoe.plugincbb.upgrade;

import com.google.common.collect.Lists;

import java.util.List;

public class ImplInfoUpgradeParam {
    private boolean nodeRelationChange;
    private boolean allNodesChange;
    /**
     * Never replaced; the getter hands out this instance, so per-node entries are added by
     * changing it directly.
     */
    private final List<NodeInfoUpgradeParam> nodeInfoUpgradeParams = Lists.newArrayList();

    public boolean isNodeRelationChange() {
        return nodeRelationChange;
    }

    public boolean isAllNodesChange() {
        return allNodesChange;
    }

    public List<NodeInfoUpgradeParam> getNodeInfoUpgradeParams() {
        return nodeInfoUpgradeParams;
    }

    public ImplInfoUpgradeParam setNodeRelationChange(boolean nodeRelationChange) {
        this.nodeRelationChange = nodeRelationChange;
        return this;
    }

    public ImplInfoUpgradeParam setAllNodesChange(boolean allNodesChange) {
        this.allNodesChange = allNodesChange;
        return this;
    }
}
