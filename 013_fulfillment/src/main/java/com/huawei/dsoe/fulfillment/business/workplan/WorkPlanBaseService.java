/*
 * Turns a task graph into work-plan nodes and first removes the tasks a plan does not link.
 * trimTaskGraph keeps every task that is not reprocessing, ignored, a GroupNode or HOLD. It then
 * links the kept tasks directly, walking through the removed ones to find their neighbours.
 * Ignored and HOLD tasks that are neither reprocessing nor groups are added back with no edges.
 * buildWorkPlanNode reads successors and predecessors from the graph it is given, so it is called
 * with the trimmed graph.
 */
package com.huawei.dsoe.fulfillment.business.workplan;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.common.util.TaskUtil;
import com.huawei.dsoe.fulfillment.model.Task;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.innermodel.api.WorkPlanNode;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class WorkPlanBaseService {

    WorkPlanNode buildWorkPlanNode(TaskNode taskNode, MutableGraph<TaskNode> taskGraph) {
        WorkPlanNode workPlanNode = new WorkPlanNode();
        appendToscaInfo(workPlanNode, taskNode);
        workPlanNode.setActionName(TaskUtil.constructActionDesc(taskNode));

        // Changed properties are copied only for UPDATE tasks; for other actions the field stays
        // unset.
        if (TaskActionType.UPDATE == taskNode.getActionType()) {
            workPlanNode.setChangedProperties(taskNode.getChangedProperties());
        }
        buildTaskRelations(workPlanNode, taskNode, taskGraph);
        return workPlanNode;
    }

    void buildTaskRelations(WorkPlanNode workPlanNode, TaskNode taskNode, MutableGraph<TaskNode> taskGraph) {
        Set<TaskNode> successors = taskGraph.successors(taskNode);
        // With no successors or predecessors the matching list is left unset rather than set to an
        // empty list.
        if (CollectionUtils.isNotEmpty(successors)) {
            workPlanNode.setSuccessors(successors.stream().map(Task::getTaskId).collect(Collectors.toList()));
        }

        Set<TaskNode> predecessors = taskGraph.predecessors(taskNode);
        if (CollectionUtils.isNotEmpty(predecessors)) {
            workPlanNode.setPredecessors(predecessors.stream().map(Task::getTaskId).collect(Collectors.toList()));
        }
    }

    private void appendToscaInfo(WorkPlanNode workPlanNode, TaskNode taskNode) {
        workPlanNode.setAction(taskNode.getActionType().getValue());
        // A level of zero or below is written as 0.
        workPlanNode.setLevel(taskNode.getLevel() > 0 ? taskNode.getLevel() : 0);
        workPlanNode.setNodeId(taskNode.getToscaNode().getNodeId());
        workPlanNode.setNodeType(taskNode.getToscaNode().getNodeType());
        workPlanNode.setPackageName(taskNode.getToscaNode().getPackageName());
        workPlanNode.setIgnore(taskNode.isIgnore());
    }

    public MutableGraph<TaskNode> trimTaskGraph(MutableGraph<TaskNode> taskGraph) {
        MutableGraph<TaskNode> graph = GraphBuilder.from(taskGraph).build();
        taskGraph.nodes().stream().filter(node -> !needTrim(node)).forEach(node -> graph.addNode(node));

        // putEdge only links nodes that are already in the graph here, because findDepNode returns
        // only nodes that are not trimmed.
        for (TaskNode taskNode : graph.nodes()) {
            findDepNodes(taskNode, taskGraph, true).forEach(dep -> graph.putEdge(taskNode, dep));
            findDepNodes(taskNode, taskGraph, false).forEach(dep -> graph.putEdge(dep, taskNode));
        }
        // Nodes added here get no edges, because the edge loop above has already finished.
        taskGraph.nodes().stream().filter(node -> isIgnore(node)).forEach(node -> graph.addNode(node));

        return graph;
    }

    /**
     * forward walks successors, otherwise predecessors; using a set means a node reached by
     * several paths is stored once.
     */
    private Set<TaskNode> findDepNodes(TaskNode taskNode, MutableGraph<TaskNode> taskGraph, boolean forward) {
        Set<TaskNode> result = new HashSet<>();
        Set<TaskNode> depNodes = forward ? taskGraph.successors(taskNode) : taskGraph.predecessors(taskNode);
        for (TaskNode depNode : depNodes) {
            findDepNode(depNode, taskGraph, forward, result);
        }
        return result;
    }

    /**
     * Each path stops at the first node that is not trimmed, and trimmed nodes are passed through
     * recursively.
     */
    private void findDepNode(TaskNode node, MutableGraph<TaskNode> taskGraph,
                             boolean forward, Set<TaskNode> depNodes) {
        if (!needTrim(node)) {
            depNodes.add(node);
        } else {
            Set<TaskNode> subDepNodes = forward ? taskGraph.successors(node) : taskGraph.predecessors(node);
            for (TaskNode subDepNode : subDepNodes) {
                findDepNode(subDepNode, taskGraph, forward, depNodes);
            }
        }
    }

    private boolean needTrim(TaskNode taskNode) {
        return taskNode.isReprocessing() || taskNode.isIgnore() || taskNode instanceof GroupNode
                || taskNode.getActionType() == TaskActionType.HOLD;
    }

    /**
     * Marks the subset of trimmed nodes that is added back; reprocessing and group tasks are never
     * added back, even when they are ignored or HOLD.
     */
    private boolean isIgnore(TaskNode taskNode) {
        if (taskNode.isReprocessing() || taskNode instanceof GroupNode) {
            return false;
        }
        return taskNode.isIgnore() || taskNode.getActionType() == TaskActionType.HOLD;
    }

}
