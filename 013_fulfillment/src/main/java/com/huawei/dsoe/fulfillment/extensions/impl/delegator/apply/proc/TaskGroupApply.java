/*
 * Applies GROUP delegations. Each delegation's client task is put into a bucket by group key. Each
 * bucket gets a GroupBeginNode and a GroupEndNode wired around its members in the message graph.
 * In buckets with more than one member, the squash flag removes duplicated actions. The group name
 * comes from the delegator's name and the flag from the delegation's parameter.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.proc;

import com.google.common.collect.Lists;
import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupBeginNode;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupEndNode;
import com.huawei.dsoe.fulfillment.common.enums.ActionGroupFlagEnum;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskWrapperUtil;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.IDelegatorApply;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskGroupApply
 *
 */
public class TaskGroupApply implements IDelegatorApply {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskGroupApply.class);


    @Override
    public DelegateType getSupportType() {
        return DelegateType.GROUP;
    }

    @Override
    public void apply(List<TaskDelegation> delegations,
            TaskGraphWrapper graphWrapper, Message message) {
        // classify nodes by group
        Map<String, List<Triple<String, String, TaskNode>>> groupMap = classifyGroup(delegations);

        // process group
        for (Map.Entry<String, List<Triple<String, String, TaskNode>>> entry : groupMap.entrySet()) {
            List<Triple<String, String, TaskNode>> groupNodes = entry.getValue();
            if (CollectionUtils.isEmpty(groupNodes)) {
                continue;
            }
            String groupName = entry.getKey();
            createGroupNodes(message.getGraph(), groupName, groupNodes);

            // A one-member group still gets begin and end nodes but never loses actions.
            if (groupNodes.size() > 1) {
                // process group type squash, only reserve TaskNode action by the seq
                ignoreNodesInSquashGroup(groupNodes);
            }
        }
    }

    private Map<String, List<Triple<String, String, TaskNode>>> classifyGroup(
            List<TaskDelegation> delegations) {
        Map<String, List<Triple<String, String, TaskNode>>> groupMap = new HashMap<>();
        for (TaskDelegation delegation : delegations) {
            TaskNode client = TaskWrapperUtil.unwrap(delegation.getClient());
            String groupName = delegation.getDelegator()
                    .getName();
            // Delegations with no client node or an empty group name are dropped without any log
            // entry.
            if (client == null || StringUtils.isEmpty(groupName)) {
                continue;
            }
            // 合并类型，未配置时为null
            String groupFlag = delegation.getParameter() != null
                    ? delegation.getParameter()
                    .toString()
                    : null;
            // 分组KEY,group类型为SQUASH时，按照parent做filter
            String key = "";
            // For squash groups, the key is the parent's task id followed by the group name, so
            // same-named squash groups under different parents stay apart. For example, parent P1
            // with group g gives key P1g, while a non-squash g, or a node with no parent, gives
            // key g.
            if (client.getParent() != null && ActionGroupFlagEnum.isSquashGroup(groupFlag)) {
                key += client.getParent()
                        .getTaskId();
            }
            // 拼接groupName，兼容非SQUASH类型的合并
            key += groupName;
            Triple<String, String, TaskNode> tempPair = Triple.of(groupName, groupFlag, client);
            if (groupMap.containsKey(key)) {
                groupMap.get(key)
                        .add(tempPair);
            } else {
                groupMap.put(key, Lists.newArrayList(tempPair));
            }
        }
        return groupMap;
    }

    private void createGroupNodes(MutableGraph<TaskNode> graph,
            String groupName, List<Triple<String, String, TaskNode>> nodeList) {
        // Both marker nodes take their node and flag from the first member in delegation order, so
        // later members' flags do not change them.
        TaskNode node = nodeList.get(0).getRight();
        String groupFlag = nodeList.get(0).getMiddle();
        // create temp group nodes.
        GroupBeginNode beginNode = new GroupBeginNode(groupName, groupFlag, node);
        GroupEndNode endNode = new GroupEndNode(
                groupName, groupFlag, node, beginNode.getTaskId());
        // create edge
        endNode.setGroup(beginNode);
        for (Triple<String, String, TaskNode> pair : nodeList) {
            TaskNode taskNode = pair.getRight();
            taskNode.setGroup(beginNode);
            // Each member gets the edges begin→member and member→end, which places every member
            // between the two markers in the graph.
            graph.putEdge(beginNode, taskNode);
            graph.putEdge(taskNode, endNode);

            // 遍历指定节点优化边信息
            beginNode.addChild(taskNode);
            endNode.addChild(taskNode);
        }
    }

    /**
     * Sorts the bucket by task id ascending in place and leaves the first sorted member untouched.
     * Only members from index 1 onward can lose an action or be ignored.
     */
    private void ignoreNodesInSquashGroup(List<Triple<String, String, TaskNode>> groupNodes) {
        // sort group nodes with taskId
        groupNodes.sort(Comparator.comparing(node -> node.getRight()
                .getTaskId()));

        // process task action by the seq
        for (int i = 1; i < groupNodes.size(); i++) {
            Triple<String, String, TaskNode> pair = groupNodes.get(i);
            // A member whose own flag is not squash is left alone, even when it shares a bucket
            // with squash members.
            if (!ActionGroupFlagEnum.isSquashGroup(pair.getMiddle())) {
                continue;
            }
            String actionName = pair.getLeft();
            TaskNode taskNode = pair.getRight();
            // A node with several actions loses only the action named like the group; for example,
            // actions [a, g] in group g leave [a]. A node whose only action is grouped is marked
            // ignored and points to the first sorted member's node id.
            if (taskNode.getActionNames()
                    .size() > 1) {
                LOGGER.warn("remove {} by group. {}", actionName, taskNode);
                taskNode.getActionNames()
                        .remove(actionName);
            } else {
                // 所有action都合并时，ignore掉当前节点，并记录合并到的首个节点
                String ignoredNodeId = groupNodes.get(0)
                        .getRight()
                        .getNodeId();
                taskNode.setIgnore(true);
                LOGGER.warn("<ignore by group>: {}, {}", taskNode, ignoredNodeId);
                taskNode.setIgnoredNodeId(ignoredNodeId);
            }
        }
    }
}
