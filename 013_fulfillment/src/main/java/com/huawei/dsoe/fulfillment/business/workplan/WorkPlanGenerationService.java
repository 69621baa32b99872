/*
 * Builds a work plan from the task graph carried in a message. It returns null, not an empty plan,
 * when implInfo is null or the message has no non-empty graph. Unlike the calculation service, it
 * resolves no changed-property diffs, so UPDATE nodes carry whatever changed properties their task
 * nodes already hold.
 */
package com.huawei.dsoe.fulfillment.business.workplan;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.api.WorkPlanNode;

import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;

@Service
public class WorkPlanGenerationService extends WorkPlanBaseService {

    /**
     * 构建workPlan
     *
     * @param message  message
     * @param implInfo impl
     * @return workPlan
     */
    public WorkPlan generateWorkPlan(Message message, ImplInfo implInfo) {
        if (Objects.isNull(implInfo) || !validate(message)) {
            return null;
        }

        MutableGraph<TaskNode> taskGraph = trimTaskGraph(message.getGraph());
        WorkPlan workPlan = new WorkPlan();
        for (TaskNode taskNode : taskGraph.nodes()) {
            WorkPlanNode planNode = buildWorkPlanNode(taskNode, taskGraph);
            if (Objects.nonNull(planNode)) {
                workPlan.getNodes().add(planNode);
            }
        }
        return workPlan;
    }
    
    /**
     * Passes only when the message, its graph and the graph's node set are all present and
     * non-empty.
     */
    private boolean validate(Message message) {
        return Objects.nonNull(message)
                && Objects.nonNull(message.getGraph())
                && CollectionUtils.isNotEmpty(message.getGraph().nodes());
    }
}
