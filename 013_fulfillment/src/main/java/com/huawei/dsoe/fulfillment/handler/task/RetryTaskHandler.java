/*
 * Decides, for a retried task, whether its action must run again. A pending task is reported as
 * pending. Otherwise a check step may settle the task as done, stopped or repaired, and only a
 * null verdict from that step leads to execActionNormal. Single-action nodes are first judged by
 * comparing the current and last action type and the last status, while multi-action nodes go
 * straight to a check template, which they must have. The verdict is read from the responseExist
 * and responseResult entries of the parameter map passed to the check action, and the same map is
 * handed to the repair templates.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.google.common.collect.Maps;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class RetryTaskHandler extends BaseTaskHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryTaskHandler.class);

    @Override
    ActionResult executeSingleAction(Message message, TaskNode taskNode) throws ServiceException {
        // A pending task is not rerun; it reports PEND with code 200 and no exception, so pending
        // status takes priority over every other rule below.
        if (TaskStatus.PEND.equals(taskNode.getStatus())) {
            LOGGER.warn("task is pending. {}", taskNode.getTaskId());
            return new ActionResult(TaskStatus.PEND, 200, null);
        }
        // A non-null result from either check path is returned as final; null means the action has
        // to be executed again through execActionNormal.
        ActionResult ret =
            isMultiAction(taskNode) ? checkNeedRetryMultiAction(message, taskNode) : checkNeedRetry(message, taskNode);
        if (ret != null) {
            LOGGER.warn("retryTask: no need to retry. {}", taskNode.toString());
        } else {
            ret = execActionNormal(message, taskNode);
        }
        return ret;
    }

    /**
     * Loads the implementation of the current action name and returns its check template, or null
     * when the implementation cannot be loaded or defines no check.
     */
    private ActionTemplate getCheckTemplate(TaskNode taskNode) throws ServiceException {
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, taskNode.getCurActionName());
        return actionImpl != null ? actionImpl.getCheck() : null;
    }

    private ActionResult checkNeedRetryMultiAction(Message message, TaskNode taskNode) throws ServiceException {
        ActionTemplate checkTemplate = getCheckTemplate(taskNode);
        // Status alone cannot settle a multi-action node, so a missing check template is raised as
        // a template error instead of falling back to a plain rerun.
        if (checkTemplate == null) {
            LOGGER.warn("retryTask: checkActionTemplate is null. {}", taskNode.toString());
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
        }
        return checkNeedRetryByCheckTpl(message, taskNode, checkTemplate);
    }

    private ActionResult checkNeedRetry(Message message, TaskNode taskNode) throws ServiceException {
        ToscaNode toscaNode = taskNode.getToscaNode();
        TaskActionType currActionType = taskNode.getActionType();
        TaskActionType lastActionType = taskNode.getLastActionType();
        TaskStatus lastStatus = taskNode.getLastStatus();
        // The order of branches matters: a DELETE with no semi-fulfilled node counts as done
        // before the action types or the last status are compared.
        if ((null == toscaNode.getSemiFulfillNode()) && TaskActionType.DELETE.equals(currActionType)) {
            LOGGER.warn("retryTask: preTaskNode is null. {}", taskNode.toString());
            return ActionResult.ACTION_SUCCESS;
        } else if (!Objects.equals(currActionType, lastActionType)) {
            LOGGER.warn("retryTask: actionType mismatch. {}", taskNode.toString());
        } else if (TaskStatus.FINISH.equals(lastStatus)) {
            LOGGER.warn("retryTask: preTaskNode normal success {}", taskNode.toString());
            return ActionResult.ACTION_SUCCESS;
        } else if (TaskStatus.INIT.equals(lastStatus)) {
            LOGGER.warn("retryTask: preTaskNode status is init. {}", taskNode.toString());
            return null;
        }
        // Other last statuses and type mismatches reach here; with no check template the result is
        // null and the task is simply rerun.
        ActionTemplate checkTemplate = getCheckTemplate(taskNode);
        if (checkTemplate == null) {
            return null;
        }
        return checkNeedRetryByCheckTpl(message, taskNode, checkTemplate);
    }

    private ActionResult checkNeedRetryByCheckTpl(Message message, TaskNode taskNode, ActionTemplate checkTemplate)
        throws ServiceException {
        Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
        // 执行check动作
        Pair<Integer, ServiceException> checkRsp =
            actionHandler.execCheckActionTemplate(message.getCtrlParam(), checkTemplate, paras, taskNode);
        // A non-success code from the check stops the task and carries the check's own code and
        // exception.
        if (!HttpCode.isSucess(checkRsp.first())) {
            LOGGER.warn("execute check failed, status = {}", checkRsp.first());
            return new ActionResult(TaskStatus.STOP, checkRsp.first(), checkRsp.second());
        }
        // The same parameter map given to the check is passed on, so its response entries can be
        // read afterwards.
        return checkOrRepairByCheckResult(message, taskNode, paras);
    }

    private ActionResult checkOrRepairByCheckResult(Message message, TaskNode taskNode, Map<String, Object> paras)
        throws ServiceException {
        // Both values are compared case-insensitively with "true" or "false", so a missing entry
        // never matches either.
        String exist = (String)paras.get("responseExist");
        String consist = (String)paras.get("responseResult");
        // For CREATE: responseExist not "true" gives null and reruns the create; responseExist
        // "true" with responseResult not "true" runs repair; both "true" finish with code 200 and
        // any responseData.
        if (TaskActionType.CREATE.equals(taskNode.getActionType())) {
            if (!StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), exist)) {
                return null;
            }
            if (!StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), consist)) {
                // responseExist=true, responseResult=false，需要一致性修复
                LOGGER.warn("retryTask: repair task. {}", taskNode.toString());
                return retryRepairTask(message, paras, taskNode);
            }
            LOGGER.warn("retryTask: actionType = create, responseResult = true. {}", taskNode.toString());
            return new ActionResult(TaskStatus.FINISH, 200, buildResponseContent(paras), null);
        } else if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
            // A DELETE counts as done only when responseExist is "false"; a missing or other value
            // reruns the delete.
            if (StringUtils.equalsIgnoreCase(Boolean.FALSE.toString(), exist)) {
                LOGGER.warn("retryTask: actionType = delete, responseExist = false. {}", taskNode.toString());
                return ActionResult.ACTION_SUCCESS;
            }
        } else if (TaskActionType.UPDATE.equals(taskNode.getActionType())) {
            // An UPDATE counts as done only when responseResult is "true".
            if (StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), consist)) {
                LOGGER.warn("retryTask: actionType = update, responseResult = true. {}", taskNode.toString());
                return ActionResult.ACTION_SUCCESS;
            }
        }
        // Other action types and every unmatched case give null, so the normal action runs.
        return null;
    }

    private ActionResult retryRepairTask(Message message, Map<String, Object> paras, TaskNode taskNode)
        throws ServiceException {
        // The repair action is found by the REPAIR operation name of the resource, not by the
        // current action name.
        String actionName = ResourceUtil.getOperationName(taskNode.getResourcePackage(), taskNode.getResourceName(),
            TaskActionType.REPAIR);
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, actionName);
        if (null == actionImpl) {
            LOGGER.error("actionImpl is null. {}", actionName);
            return new ActionResult(TaskStatus.STOP, 500,
                new InnerServiceException("fulfillment.res_node_retry.failed",
                    "can not find the description or template for repair."));
        }
        List<ActionTemplate> actionTemplates = actionImpl.getNormal();
        // A repair implementation with no normal templates is treated as success.
        if (CollectionUtils.isEmpty(actionTemplates)) {
            LOGGER.warn("actionTemplates is empty.");
            return ActionResult.ACTION_SUCCESS;
        }
        // The repair templates receive the same map, which still holds the check's response
        // entries.
        return actionHandler.execActionTemplates(message.getCtrlParam(), actionTemplates, paras, taskNode);
    }

    private Map<String, Object> buildResponseContent(Map<String, Object> paras) {
        Object responseData = paras.get("responseData");
        // With no responseData the FINISH result carries no content map.
        if (null == responseData) {
            return null;
        }
        Map<String, Object> responseContentMap = Maps.newHashMap();
        responseContentMap.put("nodes", responseData);
        return responseContentMap;
    }
}
