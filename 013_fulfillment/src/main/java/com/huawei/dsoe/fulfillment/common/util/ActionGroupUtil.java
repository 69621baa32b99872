/*
 * Decides whether a task node should be skipped because it belongs to an abend-flagged group in
 * which some node has already stopped. The check scans every node of the task graph, compares
 * group node ids, and looks up each node's status by task id in the supplied map.
 */
package com.huawei.dsoe.fulfillment.common.util;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.common.enums.ActionGroupFlagEnum;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ActionGroupUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionGroupUtil.class);

    private ActionGroupUtil() {

    }

    /**
     * 判断是否为abend类型的组，且组内存在已停止的节点，如果是，返回true，组内剩余节点不再执行
     * @param taskGraph 任务图
     * @param runningTaskNode 当前运行的节点
     * @param statusMap 节点状态
     * @return abend组内是否存在已停止的节点
     */
    public static boolean isAbendGroupHasStopNode(MutableGraph<TaskNode> taskGraph, TaskNode runningTaskNode,
        Map<String, TaskStatus> statusMap) {
        if (runningTaskNode instanceof GroupNode) {
            // 忽略对Group节点本身的判断
            return false;
        }
        // A node whose group is absent or not a GroupNode has no flag to read, so it is never
        // skipped here.
        if (!(runningTaskNode.getGroup() instanceof GroupNode)) {
            return false;
        }
        GroupNode groupNode = (GroupNode) runningTaskNode.getGroup();
        if (ActionGroupFlagEnum.isAbendGroup(groupNode.getFlag())) {
            for (TaskNode node : taskGraph.nodes()) {
                // The first matching node ends the scan. If the running node is itself in the
                // graph with a STOP entry, that also counts.
                if (isSameGroup(runningTaskNode, node) && TaskStatus.STOP.equals(statusMap.get(node.getTaskId()))) {
                    LOGGER.warn("AbendGroup:{} has stopped nodes, not execute remain nodes {}:{}.",
                        groupNode.getNodeId(), runningTaskNode.getNodeId(), runningTaskNode.getCurActionName());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Two nodes share a group only when both have a group and the group node ids are equal and
     * non-empty. A null node or a null group gives false.
     */
    private static boolean isSameGroup(TaskNode taskNodeA, TaskNode taskNodeB) {
        if (taskNodeA == null || taskNodeA.getGroup() == null) {
            return false;
        }
        if (taskNodeB == null || taskNodeB.getGroup() == null) {
            return false;
        }
        String nodeAGroupId = taskNodeA.getGroup().getNodeId();
        String nodeBGroupId = taskNodeB.getGroup().getNodeId();
        return StringUtils.isNotEmpty(nodeAGroupId) && nodeAGroupId.equals(nodeBGroupId);
    }

}
