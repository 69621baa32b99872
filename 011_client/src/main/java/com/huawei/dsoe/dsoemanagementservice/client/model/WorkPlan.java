/*
 * Jackson-mapped work plan made of an ordered list of nodes whose type comes from another package;
 * the list starts empty rather than null.
 */
package com.huawei.dsoe.dsoemanagementservice.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.huawei.dsoe.innermodel.api.WorkPlanNode;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作计划
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkPlan {

    /**
     * 工作计划节点
     */
    @JsonProperty("nodes")
    private List<WorkPlanNode> nodes = new ArrayList<WorkPlanNode>();

    /**
     * 工作计划节点(nodes)
     *
     * @return 工作计划节点(nodes)
     **/
    public List<WorkPlanNode> getNodes() {
        // Returns the list held by this object, not a copy.
        return nodes;
    }

    public void setNodes(List<WorkPlanNode> nodes) {
        this.nodes = nodes;
    }

}
