/*
 * Work plan as a list of per-node entries; the list starts empty, not null, so entries can be
 * added at once.
 */
package com.huawei.dsoe.innermodel.api;

import java.util.ArrayList;
import java.util.List;

public class WorkPlan {
    private List<WorkPlanNode> nodes = new ArrayList<>();

    public List<WorkPlanNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<WorkPlanNode> nodes) {
        this.nodes = nodes;
    }
}
