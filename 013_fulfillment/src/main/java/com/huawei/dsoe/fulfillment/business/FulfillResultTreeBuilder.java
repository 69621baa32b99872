/*
 * Builds the ServiceImplExt returned for a task message. Every task's update time is refreshed
 * with one shared timestamp, and then tasks are filtered. Each remaining non-group task becomes a
 * NodeInstance keyed by task id, and a non-empty nodeInfo from the base builder is stored under
 * the task's node id, with failures logged. Outside dry runs, it first works out which delete
 * tasks count as deleted: a leaf counts when it succeeded, judged through the referenced node for
 * ignored tasks, and a parent counts only when all of its children count too. For retry and
 * rollback jobs, already-fulfilled tasks still in INIT get their previous status and rollback flag
 * back before conversion.
 */
package com.huawei.dsoe.fulfillment.business;

import com.google.common.collect.Sets;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.common.util.TaskUtil;
import com.huawei.dsoe.fulfillment.model.Task;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FulfillResultTreeBuilder extends AbstractTaskResultBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(FulfillResultTreeBuilder.class);

    ServiceImplExt buildFulfillImpl(Message message, boolean dryRun, boolean isFailed) {
        // A dry run passes null, which turns off all delete filtering in buildReturnNodes.
        Set<String> deletedNodeSet = dryRun ? null : getDeletedNodes(message.getGraph());
        return buildReturnNodes(message, deletedNodeSet, isFailed);
    }

    private ServiceImplExt buildReturnNodes(Message message, Set<String> deletedNodeSet, boolean failed) {
        refreshUpdateTime(message);
        ServiceImplExt serviceImpl = newServiceImpl();
        for (TaskNode item : message.getGraph().nodes()) {
            // BACKFILL tasks are always skipped. Outside dry runs, tasks in the deleted set are
            // skipped too, and when the job has not failed every delete task is skipped. A failed
            // job keeps delete tasks that were not deleted, so their errors are reported.
            if (TaskActionType.BACKFILL.equals(item.getActionType()) || (deletedNodeSet != null && (deletedNodeSet.contains(item.getTaskId())
                    || (!failed && isDeleteAction(item))))) {
                continue;
            }
            // Group tasks get no NodeInstance and only a nodeInfo, and only when they are not
            // ignored and their response code is outside the 2xx range; a code of 0 is kept.
            if (item instanceof GroupNode) {
                if (item.isIgnore() || HttpStatus.isSuccess(item.getResponseCode())) {
                    continue;
                }
            } else {
                // Status recovery must come before conversion, because buildNodeInfo derives the
                // status from the task's current status and rollback flag.
                recoverTaskStatus(message, item);
                NodeInstance taskNode = convertItemJsonNode(item);
                serviceImpl.getNodes().put(item.getTaskId(), taskNode);
            }
            Map<String, Object>  nodeInfo = buildNodeInfo(item, message.getJobType());
            if (MapUtils.isNotEmpty(nodeInfo)) {
                // Node infos are keyed by node id, while the nodes map above is keyed by task id.
                serviceImpl.getNodeInfos().put(item.getNodeId(), nodeInfo);
                logFailedTaskInfo(item, nodeInfo);
            }
        }
        return serviceImpl;
    }

    private ServiceImplExt newServiceImpl() {
        ServiceImplExt serviceImpl = new ServiceImplExt();
        Map<String, NodeInstance> implementNode = new HashMap<>();
        Map<String, Map<String, Object>> nodeInfos = new HashMap<>();
        serviceImpl.setNodes(implementNode);
        serviceImpl.setNodeInfos(nodeInfos);
        return serviceImpl;
    }

    private void refreshUpdateTime(Message message) {
        long updateTime = System.currentTimeMillis();
        for (TaskNode taskNode : message.getGraph().nodes()) {
            TaskUtil.refreshUpdateTime(taskNode, updateTime);
        }
    }

    private void recoverTaskStatus(Message message, TaskNode taskNode) {
        if (TaskJobType.ROLLBACK != message.getJobType() && TaskJobType.RETRY != message.getJobType()) {
            return;
        }

        //仅针对已编排的节点处理
        if (taskNode.getToscaNode().getSemiFulfillNode() != null && TaskStatus.INIT == taskNode.getStatus()) {
            LOGGER.warn("recover task {} status to {}, isRollback={}", taskNode.getTaskId(),
                    taskNode.getLastStatus(), taskNode.isLastRollbacked());
            taskNode.setStatus(taskNode.getLastStatus());
            taskNode.setRollbacked(taskNode.isLastRollbacked());
        }
    }

    private Set<String> getDeletedNodes(MutableGraph<TaskNode> graph) {
        Set<String> deletedNodeSet = new HashSet<>();
        // Collectors.toMap throws on duplicate keys, so task ids must be unique in the graph.
        Map<String, TaskNode> nodeMap = graph.nodes().stream()
                .collect(Collectors.toMap(Task::getTaskId, taskNode -> taskNode));
        // Children are also reached through their parent's recursion, so a task may be visited
        // more than once; the set makes repeats harmless.
        for (TaskNode node : graph.nodes()) {
            dealParentNodeDelete(node, deletedNodeSet, nodeMap);
        }
        LOGGER.warn("<DELETE>: {}", JsonUtil.toJson(deletedNodeSet));
        return deletedNodeSet;
    }

    /**
     * A non-delete task is never added, so a parent with such a child is never deleted. Example: a
     * delete parent with children c1 (a successful delete) and c2 (an update) gets c1 added and
     * stays itself.
     */
    private void dealParentNodeDelete(TaskNode taskNode, Set<String> deletedNodeSet, Map<String, TaskNode> nodeMap) {
        if (!isDeleteAction(taskNode)) {
            return;
        }
        if (CollectionUtils.isEmpty(taskNode.getChildren())) {
            if (isNeedDelete(taskNode, nodeMap)) {
                deletedNodeSet.add(taskNode.getTaskId());
            }
        } else {
            Set<String> childIdSet = Sets.newHashSet();
            for (TaskNode child : taskNode.getChildren()) {
                dealParentNodeDelete(child, deletedNodeSet, nodeMap);
                childIdSet.add(child.getTaskId());
            }
            if (deletedNodeSet.containsAll(childIdSet) && isNeedDelete(taskNode, nodeMap)) {
                //a parent is deleted only after all of its children are deleted
                deletedNodeSet.add(taskNode.getTaskId());
            }
        }
    }

    private boolean isDeleteAction(TaskNode taskNode) {
        return TaskActionType.DELETE.equals(taskNode.getActionType());
    }

    private boolean isNeedDelete(TaskNode taskNode, Map<String, TaskNode> nodeMap) {
        //an ignored node is judged by the node it refers to
        if (taskNode.isIgnore() && StringUtils.isNotBlank(taskNode.getIgnoredNodeId())) {
            TaskNode ignoredNode = nodeMap.get(taskNode.getIgnoredNodeId());
            // When the referenced task is missing from the graph, the ignored task does not count
            // as deleted.
            return null != ignoredNode && isSuccess(ignoredNode);
        }
        return isSuccess(taskNode);
    }

    private boolean isSuccess(TaskNode taskNode) {
        // Success needs both a success status and an empty exception message; the status must be
        // non-null.
        return taskNode.getStatus().isSuccess() && StringUtils.isEmpty(taskNode.getExcepMsg());
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }
}
