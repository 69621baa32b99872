/*
 * Runs each action of a normal task after first deciding whether it needs running at all. A node
 * already pending returns PEND without any work. For DELETE actions, the previous action type and
 * status on the node, and if needed a check template, decide whether the delete is skipped as
 * already done or goes on to the normal template path. Throughout, a null decision means
 * "execute"; a non-null result is returned as is.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NormalTaskHandler extends BaseTaskHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NormalTaskHandler.class);

    @Override
    ActionResult executeSingleAction(Message message, TaskNode taskNode) throws ServiceException {
        ActionResult ret = checkNeedExecute(message, taskNode);
        // A null result from the pre-checks is the signal to run the action's templates.
        if (ret == null) {
            ret = execActionNormal(message, taskNode);
        }
        return ret;
    }

    private ActionResult checkNeedExecute(Message message, TaskNode taskNode) throws ServiceException {
        // A node already in PEND is not run again here and reports PEND with code 200.
        if (TaskStatus.PEND.equals(taskNode.getStatus())) {
            LOGGER.warn("task is pending. {}", taskNode.getTaskId());
            return new ActionResult(TaskStatus.PEND, 200, null);
        }

        if (TaskActionType.DELETE.equals(taskNode.getActionType())) {
            return checkNeedDelete(message, taskNode);
        }

        return null;
    }

    private ActionResult checkNeedDelete(Message message, TaskNode taskNode) throws ServiceException {

        ToscaNode toscaNode = taskNode.getToscaNode();
        // When isNoLastImpl is false but no previously fulfilled node is recorded, the delete is
        // treated as already done and returns success without running.
        if (!toscaNode.isNoLastImpl() && toscaNode.getPreFulfillNode() == null) {
            LOGGER.warn("DELETE: preTaskNode delete success. {}", taskNode.toString());
            return ActionResult.ACTION_SUCCESS;
        }

        TaskActionType preActionType = taskNode.getLastActionType();
        TaskStatus preStatus = taskNode.getLastStatus();
        // Decision table, where null means run the delete. Previous CREATE in INIT gives success,
        // and previous CREATE in any other unfinished status goes to the check template. Previous
        // DELETE in INIT runs the delete, while previous DELETE in any other status, including
        // FINISH, goes to the check template. Any other previous state, such as CREATE in FINISH,
        // runs the delete.
        if (TaskActionType.CREATE.equals(preActionType) && !TaskStatus.FINISH.equals(preStatus)) {

            if (TaskStatus.INIT.equals(preStatus)) {
                LOGGER.warn("DELETE: preTaskNode actionType=create， preTaskNode status is init. {}",
                    taskNode.toString());
                return ActionResult.ACTION_SUCCESS;
            }

            return checkNeedDeleteAfterFail(message, taskNode, preActionType);
        }
        else if (TaskActionType.DELETE.equals(preActionType)) {
            if (TaskStatus.INIT.equals(preStatus)) {
                LOGGER.warn("DELETE: preTaskNode actionType=delete, preTaskNode status is init. {}",
                    taskNode.toString());
                return null;
            }

            return checkNeedDeleteAfterFail(message, taskNode, preActionType);
        }

        return null;
    }

    private ActionResult checkNeedDeleteAfterFail(Message message, TaskNode taskNode, TaskActionType preActionType)
        throws ServiceException {
        // 1. check convert Failed,check doesn't exist, need delete
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, taskNode.getCurActionName());
        ActionTemplate checkActionTemplate = actionImpl == null ? null : actionImpl.getCheck();
        // Without a check template the outcome depends on the previous action: after DELETE the
        // delete runs, and after CREATE it is skipped as success.
        if (null == checkActionTemplate) {
            LOGGER.warn("DELETE: checkActionTemplate is null. {}, {}", preActionType, taskNode.toString());
            // 上一个单子是Delete且没有check模板，不特殊处理
            if (TaskActionType.DELETE.equals(preActionType)) {
                return null;
            }

            // 上一个单子是Create且没有check模板终止流程
            return ActionResult.ACTION_SUCCESS;
        }
        
        // The parameters are built here because the check template needs them and writes its
        // responseExist output back into this map.
        Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);
        Pair<Integer, ServiceException> checkRst =
            actionHandler.execCheckActionTemplate(message.getCtrlParam(), checkActionTemplate, paras, taskNode);
        // A non-success check status stops the task with the check's own status code and
        // exception.
        if (!HttpCode.isSucess(checkRst.first())) {
            LOGGER.warn("execute checkAction failed, status = {}", checkRst.first());
            return new ActionResult(TaskStatus.STOP, checkRst.first(), checkRst.second());
        }
        String responseExist = (String) paras.get("responseExist");
        LOGGER.warn("DELETE: checkNeedDelete responseExist = {}, {}.", responseExist, taskNode.toString());
        // Only responseExist equal to "true", in any case, means the resource still exists and the
        // delete runs. Any other value, including a missing one, counts as already deleted.
        if (Boolean.TRUE.toString().equalsIgnoreCase(responseExist)) {
            return null;
        }

        return ActionResult.ACTION_SUCCESS;
    }


}
