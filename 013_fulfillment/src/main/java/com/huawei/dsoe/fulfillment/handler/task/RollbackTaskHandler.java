/*
 * Rolls back a task by temporarily turning its node into the reverse action, deciding whether the
 * undo is needed, running it and restoring the node. Unless the message asks for a dry-run
 * rollback, a check step may return a final result. A null result there means the rollback goes
 * ahead, using the dry-run or rollback templates of the reversed action when present and a default
 * rule otherwise. The decision uses the task's current and last status, whether the last run was
 * rolled back, the node's semi-fulfilled and last-implementation state, and the responseExist or
 * responseResult entries read after a check action. Both returns of executeSingleAction come after
 * the node is marked rolled back and swapped back.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.common.util.ActionHelper;
import com.huawei.dsoe.fulfillment.common.util.custompara.CustomizedParamUtil;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.respkg.model.ActionDesc;
import com.huawei.dsoe.respkg.model.ActionInfo;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RollbackTaskHandler extends BaseTaskHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RollbackTaskHandler.class);

    @Override
    ActionResult executeSingleAction(Message message, TaskNode taskNode) throws ServiceException {
        LOGGER.info("RollbackTaskHandler executeSingleAction.");
        // The node is switched to its reverse action before the action is loaded, checked and
        // rolled back. The second call below swaps the action type, node ids and draft nodes back
        // once that is done, because the swap undoes itself.
        chgForwardActionToReverseAction(taskNode);
        // Loaded after the swap, so this is the implementation of the reversed action; it may be
        // null, which the later steps handle.
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, taskNode.getCurActionName());

        LOGGER.warn("rollbackTask: get pre action template:{} is {}.", taskNode.getCurActionName(),
            actionImpl == null ? "null" : "nonNull");
        // In dry-run rollback the check is skipped entirely, so actionResult stays null and a
        // rollback always runs.
        boolean dryRunRollback = CustomizedParamUtil.isDryRunRollback(message);
        ActionResult actionResult = null;
        if (!dryRunRollback) {
            // dry run rollback 模式下，直接执行回退操作
            // non dry run rollback 模式下，检查是否需要执行回滚操作
            actionResult = isMultiAction(taskNode) ? checkNeedRollbackMultiAction(message, taskNode, actionImpl)
                : checkNeedRollback(message, taskNode, actionImpl);
        }

        // Set before the early return as well, so a node whose rollback was judged unnecessary is
        // still marked rolled back.
        taskNode.setRollbacked(true);

        if (actionResult != null) {
            chgForwardActionToReverseAction(taskNode);
            LOGGER.warn("rollbackTask: no need to rollback. {}", taskNode);
            return actionResult;
        }

        // 执行回退动作：dryrun rollback取dryrun回退动作模板，否则取rollback模板，没有模板时按默认规则回退
        List<ActionTemplate> rollbackActionTemplates = Collections.emptyList();
        // With no implementation the list stays empty and the default rule is used.
        if (actionImpl != null) {
            rollbackActionTemplates = dryRunRollback ? actionImpl.getDryrunRollback() : actionImpl.getRollback();
        }
        if (CollectionUtils.isNotEmpty(rollbackActionTemplates)) {
            LOGGER.warn("rollbackTask: dryrun rollback:{}, execute rollback template. {}", dryRunRollback, taskNode);
            actionResult = execActionTpl(message, taskNode, rollbackActionTemplates);
        } else {
            LOGGER.warn("rollbackTask: dryrun rollback:{}, execute rollback default. {}", dryRunRollback, taskNode);
            actionResult = rollbackUsingDefaultRule(message, taskNode);
        }
        chgForwardActionToReverseAction(taskNode);
        return actionResult;
    }

    private ActionResult checkNeedRollbackMultiAction(Message message, TaskNode taskNode, ActionImpl actionImpl)
        throws ServiceException {
        // A multi-action node must define a check; a missing implementation or check template is
        // raised as an error.
        if (actionImpl != null && actionImpl.getCheck() != null) {
            Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
            LOGGER.warn("rollbackTask: node has multi actions.");
            return checkNeedRollbackByCheck(message.getCtrlParam(), taskNode, paras, actionImpl);
        } else {
            LOGGER.warn("Multi-action node does not define check actions.");
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.check_action.not_defined");
        }
    }

    /**
     * Runs after the swap, so getActionType() already gives the reverse action, for example DELETE
     * for a forward CREATE; null means the rollback must run and ACTION_SUCCESS means it is
     * skipped.
     */
    private ActionResult checkNeedRollback(Message message, TaskNode taskNode, ActionImpl actionImpl)
        throws ServiceException {
        ToscaNode toscaNode = taskNode.getToscaNode();

        // 有Pending票据的话，以Pending票据状态优先
        if (TaskStatus.PEND.equals(taskNode.getStatus())) {
            LOGGER.warn("task is pending. {}", taskNode.getTaskId());
            return ActionResult.ACTION_SUCCESS;
        }
        // LastImplement为空表示本次操作前没有实例节点
        else if (!ActionEnum.DELETE.equals(message.getTaskInfo().getAction()) && toscaNode.isNoLastImpl()) {
            // A non-DELETE task action on a node with no last implementation only logs here,
            // skipping the remaining status branches and going to the check at the end.
            LOGGER.warn("rollbackTask: preTaskNodes is empty. {}", taskNode);
        }
        // 当前节点是第一个节点，没有前向依赖节点，或者是第一个执行的节点
        else if (null == toscaNode.getSemiFulfillNode()) {
            // A reverse DELETE on a node without a semi-fulfilled node always rolls back, with no
            // check.
            if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
                LOGGER.warn("rollbackTask: preTaskNode is null. taskNode::delete. {}", taskNode);
                return null;
            }
            LOGGER.warn("rollbackTask: preTaskNode is null. {}", taskNode);
            Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
            // PROVISION/MODIFY需要check
            return checkNeedRollbackByCheck(message.getCtrlParam(), taskNode, paras, actionImpl);
        } else if (TaskStatus.FINISH.equals(taskNode.getLastStatus())) {
            Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
            // When an implementation exists but none of its normal templates would execute with
            // these parameters, the rollback is skipped; a missing implementation skips this test
            // and goes on to the rolled-back flag.
            if (actionImpl != null && !isExecuteActionTemplates(actionImpl.getNormal(), paras)) {
                LOGGER.warn("rollbackTask: actionTemplate not execute. {}", taskNode);
                return ActionResult.ACTION_SUCCESS;
            }

            // 前向节点已经回滚，本节点无需回滚
            if (taskNode.isLastRollbacked()) {
                LOGGER.warn("rollbackTask: preTaskNode rollback success. {}", taskNode);
                return ActionResult.ACTION_SUCCESS;
            }
            LOGGER.warn("rollbackTask: preTaskNode normal success. {}", taskNode);
            return null;
        } else if (TaskStatus.INIT.equals(taskNode.getLastStatus())) {
            // With a last status of INIT, a node that was rolled back before is rolled back again,
            // while one that was not is skipped.
            if (taskNode.isLastRollbacked()) {
                LOGGER.warn("rollbackTask: preTaskNode is rollbacked, but status is init {}", taskNode);
                return null;
            }
            LOGGER.warn("rollbackTask: preTaskNode is not rollbacked, status is init. {}", taskNode);
            return ActionResult.ACTION_SUCCESS;
        }
        // Any other last status is decided by the check action.
        Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
        return checkNeedRollbackByCheck(message.getCtrlParam(), taskNode, paras, actionImpl);
    }

    private boolean isExecuteActionTemplates(List<ActionTemplate> actionTemplates, Map<String, Object> paras)
        throws ServiceException {
        // An empty or null list counts as nothing to execute.
        if (CollectionUtils.isEmpty(actionTemplates)) {
            LOGGER.warn("actionTemplates is empty.");
            return false;
        }

        // Returns true at the first template that has no condition or whose condition evaluates
        // true; for example, a list of a false condition followed by a template with no condition
        // gives true.
        for (ActionTemplate actionTemplate : actionTemplates) {
            if (actionTemplate.getCondition() == null) {
                return true;
            }
            if (ParamUtil.parseBoolean(actionTemplate.getCondition(), paras)) {
                return true;
            }
        }

        return false;
    }

    private ActionResult checkNeedRollbackByCheck(MessageCtrlParam ctrlParam, TaskNode taskNode,
        Map<String, Object> paras, ActionImpl actionImpl) throws ServiceException {
        ActionTemplate checkActionTemplate = actionImpl == null ? null : actionImpl.getCheck();
        if (null == checkActionTemplate) {
            // Without a check template, DELETE or a resource-allocating node is skipped with
            // ACTION_SUCCESS, and any other node returns null so the rollback runs.
            return !(TaskActionType.DELETE.equals(taskNode.getActionType())
                || taskNode.getToscaNode().isResourceAllocate()) ? null : ActionResult.ACTION_SUCCESS;
        }
        // 执行check动作
        Pair<Integer, ServiceException> checkRst =
            actionHandler.execCheckActionTemplate(ctrlParam, checkActionTemplate, paras, taskNode);
        // A non-success code from the check stops the task with the check's own code and
        // exception.
        if (!HttpCode.isSucess(checkRst.first())) {
            LOGGER.warn("execute checkAction failed, status = {}", checkRst.first());
            return new ActionResult(TaskStatus.STOP, checkRst.first(), checkRst.second());
        }
        // Each type maps to a key and an expected flag: a CREATE whose responseExist is "true"
        // returns null and is rolled back, while "false" skips it; DELETE behaves the other way
        // round, and UPDATE uses responseResult like CREATE.
        if (TaskActionType.CREATE.equals(taskNode.getActionType())) {
            return checkResponse(paras, "responseExist", true, taskNode);
        } else if (TaskActionType.UPDATE.equals(taskNode.getActionType())) {
            return checkResponse(paras, "responseResult", true, taskNode);
        } else if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
            return checkResponse(paras, "responseExist", false, taskNode);
        }
        // Any other action type cannot be judged by a check and is raised as a rollback error.
        LOGGER.error("rollbackTask: rollback not support the actionInfo type: {}", taskNode.getActionType().getValue());
        throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_node_rollback.failed",
            taskNode);
    }

    private ActionResult checkResponse(Map<String, Object> paras, String key, boolean expect, TaskNode taskNode) {
        Object flag = paras.get(key);
        LOGGER.warn("rollbackTask: {} is {}, {}", key, flag, taskNode);
        // Non-String values, null included, count as not true; a String is trimmed and compared
        // case-insensitively, so " TRUE " counts as true.
        boolean flagEqualsTrue = false;
        if (flag instanceof String) {
            flagEqualsTrue = StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), StringUtils.trim((String)flag));
        }
        // A flag that matches the expected value returns null, meaning the rollback runs;
        // otherwise the rollback is skipped.
        return flagEqualsTrue == expect ? null : ActionResult.ACTION_SUCCESS;
    }

    // 将forward的操作动作行为改成回滚的操作动作，并设置相关的节点信息
    private void chgForwardActionToReverseAction(TaskNode taskNode) throws ServiceException {
        ToscaNode toscaNode = taskNode.getToscaNode();
        // Only CREATE and DELETE change type and action name; UPDATE and other types keep both.
        if (TaskActionType.CREATE.equals(taskNode.getActionType())) {
            taskNode.setActionType(TaskActionType.DELETE);
            taskNode.setCurActionName(ResourceUtil.getOperationName(toscaNode.getResourcePackage(),
                toscaNode.getResourceName(), TaskActionType.DELETE));
        } else if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
            taskNode.setActionType(TaskActionType.CREATE);
            taskNode.setCurActionName(ResourceUtil.getOperationName(toscaNode.getResourcePackage(),
                toscaNode.getResourceName(), TaskActionType.CREATE));
        }
        // Node ids and draft nodes are exchanged on every call, whatever the action type.
        String preId = toscaNode.getPreNodeId();
        toscaNode.setPreNodeId(toscaNode.getCurrNodeId());
        toscaNode.setCurrNodeId(preId);
        NodeInstance preDraft = toscaNode.getPreDraftNode();
        toscaNode.setPreDraftNode(toscaNode.getCurrDraftNode());
        toscaNode.setCurrDraftNode(preDraft);
    }

    private ActionResult rollbackUsingDefaultRule(Message message, TaskNode taskNode) throws ServiceException {
        TaskActionType rollbackAction = taskNode.getActionType();
        // These are reversed types here; the ActionInfo lookup only confirms that the action is
        // described before it runs, and a missing one stops the task with code 500.
        if (TaskActionType.CREATE.equals(rollbackAction) || TaskActionType.DELETE.equals(rollbackAction)) {
            ActionDesc actionDesc = ResourceUtil.getActionDesc(taskNode.getResourcePackage(), taskNode.getResourceName());
            ActionInfo rollbackActionInfo = ActionHelper.getAction(actionDesc, rollbackAction.getValue(), taskNode, message);
            if (null == rollbackActionInfo) {
                LOGGER.error("rollbackActionInfo is null. actionType: {}, {}", rollbackAction, taskNode);
                return new ActionResult(TaskStatus.STOP, 500, TemplateCommonUtil
                    .buildResTemplateException("fulfillment.res_node_rollback.failed"));
            }
        } else if (TaskActionType.UPDATE.equals(rollbackAction)) {
            // UPDATE runs its normal action directly, with no description lookup.
            return execActionNormal(message, taskNode);
        } else {
            LOGGER.error("rollbackTask: rollback not support the actionInfo type: {}",
                taskNode.getActionType().getValue());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_node_rollback.failed",
                taskNode);
        }
        // Reached only for CREATE or DELETE once their ActionInfo was found.
        return execActionNormal(message, taskNode);
    }
}
