/*
 * Carries out on-parent delegations. For each one it resolves the client task, and the parent by
 * the delegator's id in the graph wrapper. It then checks that the parent can take the named
 * action and, if so, hands the client's work to the parent. The parent gains the action, the
 * client is ignored under the parent's node id, and an ignored parent is made active again. The
 * client's outgoing edges in the message's plan graph are copied onto the parent so later tasks
 * still wait for the work.
 */
package com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.proc;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.extensions.delegator.DelegateType;
import com.huawei.dsoe.fulfillment.extensions.delegator.TaskDelegation;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.TaskWrapperUtil;
import com.huawei.dsoe.fulfillment.extensions.impl.delegator.apply.IDelegatorApply;
import com.huawei.dsoe.fulfillment.extensions.model.TaskGraphWrapper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.respkg.model.ActionInfo;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 应用parent action的执行
 *
 */
public class TaskOnParentApply implements IDelegatorApply {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskOnParentApply.class);

    @Override
    public DelegateType getSupportType() {
        return DelegateType.ON_PARENT;
    }

    @Override
    public void apply(List<TaskDelegation> delegations, TaskGraphWrapper graphWrapper, Message message) throws ServiceException {
        for (TaskDelegation delegation : delegations) {
            TaskNode client = TaskWrapperUtil.unwrap(delegation.getClient());
            TaskNode parent = TaskWrapperUtil.unwrap(graphWrapper.getTaskWrapper(delegation.getDelegator().getId()));
            String parentAction = delegation.getDelegator().getActionName();
            // A delegation whose client or parent cannot be resolved, or whose action name is
            // empty, is skipped without logging.
            if (client == null || parent == null || StringUtils.isEmpty(parentAction)) {
                continue;
            }
            // Edges are copied only after the parent accepted the action, so a rejected delegation
            // leaves the plan graph untouched.
            if (applyTaskNode(client, parent, parentAction)) {
                copyDependencyOfTask(message.getGraph(), client, parent);
            }
        }
    }

    /**
     * Returns true only when the hand-off happened. Example: an active parent with actions
     * [create] asked for update is rejected at the first check. An ignored parent with no actions
     * accepts update whenever its resource defines that action.
     */
    private boolean applyTaskNode(TaskNode client, TaskNode parent, String parentAction) throws ServiceException {
        if (client.isIgnore()) {
            return false;
        }
        // An ignored parent may take any action its resource defines; an active parent must
        // already list the action.
        if (!parent.isIgnore() && !parent.getActionNames().contains(parentAction)) {
            LOGGER.warn("task {} cannot delegated by parent {}, action {} not match", client, parent, parentAction);
            return false;
        }
        ActionInfo parentActionInfo = ResourceUtil.getActionInfo(parentAction, parent);
        if (parentActionInfo == null) {
            LOGGER.warn("task {} cannot delegated by parent {}, action {} not exist", client, parent, parentAction);
            return false;
        }
        // When the parent already has actions, the new action's type must equal the parent's
        // current action type, so the parent is not given an action of another type here.
        if (CollectionUtils.isNotEmpty(parent.getActionNames()) && !parentActionInfo.getType().equals(parent.getActionType().getValue())) {
            LOGGER.warn("task {} cannot delegated by parent {}, actionType not match", client, parent);
            return false;
        }
        // unIgnoreParent runs last because it may walk the parent's subtree and re-mark children
        // as ignored.
        updateParent(parent, parentAction);
        ignoreChild(client, parent, parentAction);
        unIgnoreParent(parent, parentActionInfo);
        return true;
    }

    private void updateParent(TaskNode parent, String parentAction) {
        if (!parent.getActionNames().contains(parentAction)) {
            parent.getActionNames().add(parentAction);
        }
    }

    /**
     * Acts only on an ignored parent. It becomes active with the action's type, and each
     * descendant whose resource name is in the action's include list is ignored under this parent.
     */
    private void unIgnoreParent(TaskNode parent, ActionInfo parentActionInfo) {
        if (!parent.isIgnore()) {
            return;
        }
        parent.setIgnore(false);
        parent.setActionType(TaskActionType.fromValue(parentActionInfo.getType()));
        for (TaskNode taskNode : parent.getChildren()) {
            updateChildNodeIgnore(taskNode, parentActionInfo.getIncludeNodes(), parent.getNodeId());
        }
    }

    private void ignoreChild(TaskNode client, TaskNode parent, String parentAction) {
        LOGGER.warn("task {} delegated by parent {}:{}", client, parent, parentAction);
        client.setIgnore(true);
        client.setIgnoredNodeId(parent.getNodeId());
        client.setTempException(null);
    }

    /**
     * 从当前任务继承依赖关系到父任务上
     */
    private void copyDependencyOfTask(MutableGraph<TaskNode> planGraph, TaskNode copyFrom, TaskNode copyTo) {
        // Successors that are ignored, or that are the parent itself (same task id), are left out
        // so no self-loop or edge to skipped work is added.
        for (TaskNode next : planGraph.successors(copyFrom)) {
            if (!next.isIgnore() && !StringUtils.equals(next.getTaskId(), copyTo.getTaskId())) {
                planGraph.putEdge(copyTo, next);
            }
        }
    }

    /**
     * Recurses through the whole subtree; unlisted nodes stay as they are but their children are
     * still visited. A null or empty include list marks nothing.
     */
    private void updateChildNodeIgnore(TaskNode taskNode, List<String> includeNodes, String ignoredNodeId) {
        if (CollectionUtils.isEmpty(includeNodes)) {
            return;
        }
        if (includeNodes.contains(taskNode.getResourceName())) {
            taskNode.setIgnore(true);
            taskNode.setIgnoredNodeId(ignoredNodeId);
            taskNode.setTempException(null);
            LOGGER.warn("task {} is included by {}", taskNode, ignoredNodeId);
        }
        for (TaskNode childTask : taskNode.getChildren()) {
            updateChildNodeIgnore(childTask, includeNodes, ignoredNodeId);
        }
    }
}
