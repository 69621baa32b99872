/*
 * Builds a work plan from a task graph and returns an empty WorkPlan, not null, when the graph is
 * null or has no nodes. The graph is trimmed first, then each remaining task gets its
 * changed-property diff resolved if it is an UPDATE, and only after that is it converted to a plan
 * node.
 */
package com.huawei.dsoe.fulfillment.business.workplan;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.tosca.framework.action.TaskChangedPropertiesResolveAction;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.api.WorkPlanNode;

import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class WorkPlanCalculationService extends WorkPlanBaseService {

    /**
     * 构建workPlan
     *
     * @param graph taskGraph
     * @return workPlan
     */
    public WorkPlan calcWorkPlan(MutableGraph<TaskNode> graph) throws ServiceException {
        WorkPlan workPlan = new WorkPlan();
        if (Objects.isNull(graph) || CollectionUtils.isEmpty(graph.nodes())) {
            return workPlan;
        }

        MutableGraph<TaskNode> taskGraph = trimTaskGraph(graph);
        for(TaskNode taskNode : taskGraph.nodes()) {
            // This runs before buildWorkPlanNode because that method copies the node's changed
            // properties for UPDATE tasks, so the diff must already be resolved.
            initDiff(taskNode);
            WorkPlanNode planNode = buildWorkPlanNode(taskNode, taskGraph);
            if (Objects.nonNull(planNode)) {
                workPlan.getNodes().add(planNode);
            }
        }
        return workPlan;
    }

    /**
     * Only UPDATE tasks are resolved, with the action's flag set to false; tasks with any other
     * action type are left unchanged.
     */
    private void initDiff(TaskNode taskNode) throws ServiceException {
        if (TaskActionType.UPDATE.equals(taskNode.getActionType())) {
            new TaskChangedPropertiesResolveAction().doProcess(taskNode, false);
        }
    }
}
