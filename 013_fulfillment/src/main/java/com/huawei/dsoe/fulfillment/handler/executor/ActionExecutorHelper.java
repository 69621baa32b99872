/*
 * Decides whether a workflow node's current action must actually be sent south, using the work
 * order's provisioning flag and its dry-run mode, and computes how many polls fit a timeout. In
 * DRYRUN mode a node is sent when it supports dry run or allocates resources. Otherwise, rollback
 * jobs consult the dry-run configuration of the reverse action in the resource package, and other
 * jobs skip the node. In COMMIT mode only resource-allocation nodes are skipped.
 */
package com.huawei.dsoe.fulfillment.handler.executor;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.bean.task.GroupNode;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * actionExecutor工具类
 */
public final class ActionExecutorHelper {
    /**
     * Divisor for computePollCount; a timeout is split into polls of this size.
     */
    public static final int SELECT_INTERVAL_TIME = 5000;
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionExecutorHelper.class);
    
    private ActionExecutorHelper() {
    }
    
    /**
     * Rounds up. For example, 12000 gives (12000 + 4999) / 5000 = 3, while 5000 gives 1 and 1
     * gives 1. Zero or negative also gives 1, so at least one poll is made.
     */
    public static int computePollCount(int timeout) {
        if (timeout <= 0) {
            return 1;
        }
        return (timeout + SELECT_INTERVAL_TIME - 1) / SELECT_INTERVAL_TIME;
    }
    
    /**
     * 判断当前节点是否支持试运行：当前action有dryRun配置，
     * 如果是组合节点则都支持试运行
     *
     * @return 是否支持试运行
     */
    private static boolean isSupportDryRun(TaskNode taskNode) {
        if (taskNode == null) {
            return false;
        }
        //如果是组合节点,则支持试运行
        if (taskNode instanceof GroupNode) {
            return true;
        }
        //读取节点中当前action的dryRun配置
        return Optional.ofNullable(taskNode.getDryRunMap().get(taskNode.getCurActionName())).isPresent();
    }
    
    /**
     * 判断当前节点是否是资源分配节点
     *
     * @return 是否资源分配节点
     */
    private static boolean isResourceAllocateNode(TaskNode taskNode) {
        if (taskNode == null) {
            return false;
        }
        // The flag is read from the node's ToscaNode; a null node counts as not allocating.
        return taskNode.getToscaNode().isResourceAllocate();
    }
    
    /**
     * 配置为不实施下层服务时，无需发送南向
     *
     * @param ctrlParam 工单控制信息
     * @return 是否无需给实施
     */
    public static boolean isConfigNoNeedSendSouth(MessageCtrlParam ctrlParam) {
        // A null work order is treated as provisioning on, so the node is sent.
        if (Objects.isNull(ctrlParam)) {
            return false;
        }
        return !ctrlParam.isProvisionLowerService();
    }
    
    /**
     * 判断试运行或变更任务中当前节点是否无需实施.
     * 试运行任务：节点不支持试运行且不是资源分配节点时无需实施，回滚任务另行判断<br>
     * 变更任务：资源分配节点无需实施<br>
     *
     * @param ctrlParam 工单控制信息
     * @param taskNode 工作流节点
     * @return 是否无需给实施
     * @throws ServiceException 判断方法抛出流程异常
     */
    public static boolean isDryRunNoNeedSendSouth(MessageCtrlParam ctrlParam, TaskNode taskNode)
        throws ServiceException {
        // ctrlParam is read before any null check, so callers must pass a non-null work order; a
        // null node or a missing dry-run action means the node is sent.
        DryRunAction dryRunAction = ctrlParam.getDryRunAction();
        if (taskNode == null || dryRunAction == null) {
            return false;
        }
        String nodeName = taskNode.getResourceName();
        // 试运行任务
        if (DryRunAction.DRYRUN.equals(dryRunAction)) {
            // Dry-run capable or resource-allocating nodes are sent in a dry-run task, rollback
            // jobs included.
            if (isSupportDryRun(taskNode) || isResourceAllocateNode(taskNode)) {
                LOGGER.warn("ActionExecutor, resource node:{} need send to south in dry run task.", nodeName);
                return false;
            }
            //回滚任务
            if (TaskJobType.ROLLBACK.equals(ctrlParam.getJobType())) {
                return isDryrunRollbackReturn(taskNode);
            }
            LOGGER.warn("ActionExecutor, resource node:{} no need send to south in dry run task.", nodeName);
            return true;
        }
        // 变更
        else if (DryRunAction.COMMIT.equals(dryRunAction)) {
            if (isResourceAllocateNode(taskNode)) {
                LOGGER.warn("ActionExecutor, resource node:{} no need send to south in dry run commit task.",
                    nodeName);
                return true;
            }
            LOGGER.warn("ActionExecutor, resource node:{} need send to south in dry run commit task.", nodeName);
            return false;
            
        }
        else {
            // Any other dry-run action value is logged and treated as needing the southbound call.
            LOGGER.error("ActionExecutor not support DryRunAction:{}.", dryRunAction);
            return false;
        }
    }
    
    /**
     * 试运行任务的回滚逻辑
     * 创建和删除读取逆向action的dryrun配置，其他读取自身action的dryrun配置，
     * 有dryrun配置时需要调用南向
     *
     * @return 是否无需给实施
     */
    private static boolean isDryrunRollbackReturn(TaskNode taskNode) throws ServiceException {
        // Starts as skip; only finding dry-run configuration for the chosen action flips it to
        // send.
        boolean result = true;
        ToscaNode toscaNode = taskNode.getToscaNode();
        String oldCurActionName = taskNode.getCurActionName();
        // For a create node the delete operation's name is used, and for a delete node the create
        // one; other action types keep the current action name.
        if (TaskActionType.CREATE.equals(taskNode.getActionType())) {
            
            oldCurActionName = ResourceUtil.getOperationName(toscaNode.getResourcePackage(),
                toscaNode.getResourceName(),
                TaskActionType.DELETE);
        }
        else if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
            oldCurActionName = ResourceUtil.getOperationName(toscaNode.getResourcePackage(),
                toscaNode.getResourceName(),
                TaskActionType.CREATE);
        }
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, oldCurActionName);
        ActionDesc actionDesc = ResourceUtil.getActionDesc(taskNode.getResourcePackage(),
            taskNode.getResourceName());
        // If either the action implementation or the resource's action description is missing, the
        // result stays skip.
        if (actionDesc != null && actionImpl != null) {
            boolean dryrunDesc = false;
            // The loop has no break, so when several entries share the action name, the last one's
            // dry-run flag wins.
            for (ActionInfo actionInfo : actionDesc.getActions()) {
                if (actionInfo.getAction().equals(oldCurActionName)) {
                    dryrunDesc = actionInfo.isDryRun();
                }
            }
            // Either a non-empty dryrun list in the implementation or the description's flag is
            // enough to send; for example, an empty list with a true flag still gives false.
            if (CollectionUtils.isNotEmpty(actionImpl.getDryrun()) || dryrunDesc) {
                result = false;
            }
        }
        return result;
    }
    
}
