/*
 * Applies INCLUDE delegations. Each client task is mapped to the task that includes it, and chains
 * are collapsed to the last includer. Every included task is then marked ignored and pointed at
 * that includer, and its edges to non-ignored neighbours are copied onto the includer. All nodes
 * are marked ignored before any edges are copied, so edges between two included tasks are not
 * copied.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.proc;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskWrapperUtil;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.IDelegatorApply;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.extensions.model.TaskNodeWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskIncludeApply
 *
 */
public class TaskIncludeApply implements IDelegatorApply {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskIncludeApply.class);

    @Override
    public DelegateType getSupportType() {
        return DelegateType.INCLUDE;
    }

    @Override
    public void apply(List<TaskDelegation> delegations,
            TaskGraphWrapper graphWrapper, Message message) {
        // include链短路合并，如A include B, B include C，则最终A include C
        Map<TaskNodeWrapper, TaskNodeWrapper> includeMap =
                findFinalMap(buildDirectMap(delegations, graphWrapper));
        // ignore all include nodes
        for (Map.Entry<TaskNodeWrapper, TaskNodeWrapper> entry : includeMap.entrySet()) {
            TaskNode taskNode = TaskWrapperUtil.unwrap(entry.getKey());
            TaskNode includeNode = TaskWrapperUtil.unwrap(entry.getValue());
            LOGGER.warn("{} included by node {}", taskNode, includeNode);
            taskNode.setIgnore(true);
            taskNode.setIgnoredNodeId(includeNode.getNodeId());
            // Clearing the temp exception means a later checkTempException finds nothing on this
            // ignored node.
            taskNode.setTempException(null);
        }
        // move dependency: all dependency of include Task will be copied to the including node.
        for (Map.Entry<TaskNodeWrapper, TaskNodeWrapper> entry : includeMap.entrySet()) {
            TaskNode taskNode = TaskWrapperUtil.unwrap(entry.getKey());
            TaskNode includeNode = TaskWrapperUtil.unwrap(entry.getValue());
            // The included node keeps its own edges; edges are only added to the includer.
            copyDependencyOfTask(message.getGraph(), taskNode, includeNode);
        }
    }

    private Map<TaskNodeWrapper, TaskNodeWrapper> buildDirectMap(List<TaskDelegation> delegations,
            TaskGraphWrapper graphWrapper) {
        Map<TaskNodeWrapper, TaskNodeWrapper> includeMap = new HashMap<>();
        for (TaskDelegation delegation : delegations) {
            TaskNodeWrapper client = delegation.getClient();
            // The executor is found by the delegator's id. A delegation with a missing client or
            // executor is skipped, and a client listed twice keeps its last executor.
            TaskNodeWrapper executor = graphWrapper.getTaskWrapper(delegation.getDelegator()
                    .getId());

            if (client != null && executor != null) {
                includeMap.put(client, executor);
            }
        }
        return includeMap;
    }

    private Map<TaskNodeWrapper, TaskNodeWrapper> findFinalMap(Map<TaskNodeWrapper,
            TaskNodeWrapper> directMap) {
        // find final included executor
        Map<TaskNodeWrapper, TaskNodeWrapper> finalMap = new HashMap<>();

        for (Map.Entry<TaskNodeWrapper, TaskNodeWrapper> direct : directMap.entrySet()) {
            // Example: direct entries A→B and B→C give the final entries A→C and B→C.
            TaskNodeWrapper executor = findFinalExecutor(direct.getValue(), directMap);
            finalMap.put(direct.getKey(), executor);
        }
        return finalMap;
    }

    private TaskNodeWrapper findFinalExecutor(TaskNodeWrapper exec,
            Map<TaskNodeWrapper, TaskNodeWrapper> directMap) {
        TaskNodeWrapper next = directMap.get(exec);
        // Recursion goes as deep as the chain is long, so the chain has to end at a node that is
        // not itself a client.
        return next != null ? findFinalExecutor(next, directMap) : exec;
    }

    private void copyDependencyOfTask(MutableGraph<TaskNode> planGraph,
            TaskNode copyFrom, TaskNode copyTo) {
        // copy all successors
        for (TaskNode next : planGraph.successors(copyFrom)) {
            // Ignored successors and the includer itself are skipped, which keeps the includer
            // from getting an edge to itself; null task ids compare as equal here.
            if (!next.isIgnore() && !StringUtils.equals(next.getTaskId(), copyTo.getTaskId())) {
                planGraph.putEdge(copyTo, next);
            }
        }
        // copy all prev
        for (TaskNode prev : planGraph.predecessors(copyFrom)) {
            // Predecessors are filtered by the same rule, so the includer inherits only incoming
            // edges from nodes that still run.
            if (!prev.isIgnore() && !StringUtils.equals(prev.getTaskId(), copyTo.getTaskId())) {
                planGraph.putEdge(prev, copyTo);
            }
        }
    }
}
