/*
 * Runs a task node's actions in order and reports the final outcome through a callback; subclasses
 * decide through executeSingleAction how each action is treated. The shared normal path picks an
 * action's normal, dryrun or dryrunCommit templates and builds a fresh FreeMarker parameter map
 * from the node and message. For CREATE actions it then asks pending-check templates and a pending
 * script whether the task must be suspended, before handing the templates to the shared action
 * handler. The task node is mutable shared state: the current action name is set on it before each
 * action, and its status and dry-run map are written here.
 */
package com.huawei.dsoe.fulfillment.handler.task;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.template.ResourceUtil;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.handler.action.ActionHandler;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.handler.action.IActionHandler;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.DryrunEnum;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.model.ActionImpl;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public abstract class BaseTaskHandler implements ITaskHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseTaskHandler.class);

    /**
     * A single action executor, taken from the ActionHandler singleton, that subclasses also use
     * for check templates.
     */
    protected IActionHandler actionHandler = ActionHandler.getInstance();

    @Override
    public void executeTask(Message message, TaskNode taskNode, ITaskExecCallback callback) throws ServiceException {
        try {
            // 1. log message
            LOGGER.info("executeTask begin. taskId: {}, requestId: {}, jobType: {}", taskNode.getTaskId(),
                taskNode.getTaskGraphId(), message.getJobType());

            // 2. for each action in actionName list, execute a action
            List<String> actionNames = taskNode.getActionNames();
            // An empty or null action list fails the whole task; the exception is caught below and
            // reported as STOP with code 500.
            if (CollectionUtils.isEmpty(actionNames)) {
                LOGGER.error("executeTask error: actionNames is empty. {}", taskNode);
                throw new InnerServiceException("fulfillment.inner_process.failed",
                    new String[] {"actionNames is empty"});
            }

            // The loop runs at least once here, so this initial success is always replaced by the
            // last executed action's result.
            ActionResult ret = ActionResult.ACTION_SUCCESS;
            for (String actionName : actionNames) {
                // 2.1 execute a single action
                taskNode.setCurActionName(actionName);
                // The current action name set just above must come first, because the action
                // implementation lookups read it from the node.
                ret = executeSingleAction(message, taskNode);
                // Only STOP ends the loop early. With actions [a, b] where a returns PEND, b still
                // runs and b's result is what the callback receives.
                if (ret.getHandleResult() == TaskStatus.STOP) {
                    break;
                }
            }
            // 3. call back
            callback.apply(ret.getHandleResult(), ret.getResponseCode(), ret.getResponseData(), ret.getError());
            LOGGER.info("executeTask end. taskId: {}, requestId: {}, jobType: {}", taskNode.getTaskId(),
                taskNode.getTaskGraphId(), message.getJobType());
        }
        catch (Throwable ex) {
            // Any throwable, including one raised by the callback in the success path, becomes a
            // STOP/500 callback carrying the error, so the callback may run twice for one task.
            LOGGER.error("exeTask failed.", ex);
            callback.apply(TaskStatus.STOP, 500, null, ex);
        }
    }

    /**
     * 执行模版处理
     *
     * @param message 任务消息
     * @param taskNode 任务节点
     * @param actionTemplates 模板声明
     * @return 执行结果
     * @throws ServiceException fm
     */
    ActionResult execActionTpl(Message message, TaskNode taskNode, List<ActionTemplate> actionTemplates)
        throws ServiceException {
        // No templates means nothing to run; this counts as success, and the pending check is
        // skipped.
        if (CollectionUtils.isEmpty(actionTemplates)) {
            LOGGER.warn("actionTemplates is empty.");
            return ActionResult.ACTION_SUCCESS;
        }

        // 1. 准备FreeMarker参数
        Map<String, Object> paras = buildFreeMarkerParas(message, taskNode);

        // 2. 逐个模版处理
        if (TaskActionType.CREATE.equals(taskNode.getActionType())
            && checkPending(message.getCtrlParam(), paras, taskNode)) {
            // Pending is checked only for CREATE actions. A pending result marks the node PEND and
            // returns code 200 without running the action templates.
            LOGGER.warn("task is pending. {}", taskNode.getTaskId());
            taskNode.setStatus(TaskStatus.PEND);
            return new ActionResult(TaskStatus.PEND, 200, null);
        }
        // The same paras map goes to the templates, so entries the pending-check templates wrote
        // into it, such as responseResult, are still present.
        return actionHandler.execActionTemplates(message.getCtrlParam(), actionTemplates, paras, taskNode);
    }

    /**
     * 执行一个Action，如果Action的dryRunAction参数设置为DRYRUN，则执行dryrun模块声明
     *
     * @param message 打入的任务流信息
     * @param taskNode 任务节点
     * @return 执行结果
     * @throws ServiceException fm
     */
    ActionResult execActionNormal(Message message, TaskNode taskNode) throws ServiceException {
        // 1. 获取Action实例声明
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, taskNode.getCurActionName());
        // A missing implementation is returned as a STOP result with code 500 rather than thrown.
        // This ends executeTask's loop and passes the error to the callback.
        if (null == actionImpl) {
            LOGGER.error("actionImpl is null. {}", taskNode.getCurActionName());
            return new ActionResult(TaskStatus.STOP, 500,
                TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error", taskNode));
        }

        // 2. 获取待执行的模版，默认为Normal模版
        List<ActionTemplate> actionTemplates = actionImpl.getNormal();
        // Choice order: dryrun templates when dry-run normal mode is on and dryrun templates
        // exist; otherwise dryrunCommit templates when commit mode is on and they exist; otherwise
        // normal templates. An empty dryrun list falls through to the later branches.
        if (DryRunUtil.isDryRunNormal(message.getCtrlParam()) && !CollectionUtils.isEmpty(actionImpl.getDryrun())) {

            // Records, keyed by action name, that this action ran its resource dryrun templates.
            taskNode.getDryRunMap().put(taskNode.getCurActionName(), DryrunEnum.RESOURCE_TPL);
            actionTemplates = DryRunUtil.getDryrunActionTemplates(actionImpl);
            LOGGER.warn("Execute {} dryrun.", taskNode.getCurActionName());
        } else if (message.getCtrlParam().isDryRunCommit() && !CollectionUtils.isEmpty(actionImpl.getDryrunCommit())) {
            actionTemplates = actionImpl.getDryrunCommit();
            LOGGER.warn("Execute {} dryrunCommit.", taskNode.getCurActionName());
        } else {
            LOGGER.warn("Execute {} normal.", taskNode.getCurActionName());
        }

        return execActionTpl(message, taskNode, actionTemplates);
    }

    /**
     * Each call builds a new map, so keys written by one action's templates are not seen by the
     * next action. A null node yields an empty map.
     */
    Map<String, Object> buildFreeMarkerParas(Message message, TaskNode taskNode) {
        if (taskNode == null) {
            LOGGER.error("taskNode is null.");
            return Collections.emptyMap();
        }
        Map<String, Object> paras = new HashMap<>();
        paras.put("requestData", TemplateCommonUtil.wrap(taskNode));

        // 老实例的订阅数据
        NodeInstance preDraftNode = taskNode.getToscaNode().getPreDraftNode();
        if (null != preDraftNode && null != preDraftNode.getProperties()) {
            paras.put("oldRequestData", preDraftNode.getProperties());
        }

        // 上一次实施的Node
        NodeInstance preFulfillNode = taskNode.getToscaNode().getPreFulfillNode();
        if (null != preFulfillNode && null != preFulfillNode.getProperties()) {
            paras.put("preRequestData", preFulfillNode.getProperties());
        }

        // 优先取上一次实施Node的属性，否则取当前半实施Node的属性
        if (null != preFulfillNode && null != preFulfillNode.getAttributes()) {
            paras.put("oldAttributes", preFulfillNode.getAttributes());
        }
        else {
            NodeInstance curFulfillNode = taskNode.getToscaNode().getSemiFulfillNode();
            if (null != curFulfillNode && null != curFulfillNode.getAttributes()) {
                paras.put("oldAttributes", curFulfillNode.getAttributes());
            }
        }

        // The setters below read the message's task info directly, so it must not be null here.
        FreeMarkerParasSetter.addTaskBelongGroup(paras, taskNode);
        FreeMarkerParasSetter.addKeyIds(paras, message.getTaskInfo());
        FreeMarkerParasSetter.addCustomizedParam(paras, message.getTaskInfo());
        FreeMarkerParasSetter.addRequestHeaders(paras, message.getTaskInfo());
        FreeMarkerParasSetter.addDsoeExtendContext(paras, message.getTaskInfo());
        FreeMarkerParasSetter.addDryRunAction(paras, message.getTaskInfo(), message.getJobType());
        FreeMarkerParasSetter.addRequestType(paras, message.getJobType());
        return paras;
    }

    /**
     * 是否挂起（pendCheck模版处理结果为true，或pendScript结果为true）
     * 
     * @param ctrlParam 流控参数
     * @param paras 输入参数
     * @param taskNode 任务节点
     * @return 是否挂起
     * @throws ServiceException fm
     */
    private boolean checkPending(MessageCtrlParam ctrlParam, Map<String, Object> paras, TaskNode taskNode)
        throws ServiceException {
        // 1. load Action implement info
        ActionImpl actionImpl = ResourceUtil.getOrLoadActionImpl(taskNode, taskNode.getCurActionName());

        // 2. check pending
        if (Objects.isNull(actionImpl)) {
            // Without an implementation the task is never suspended.
            return false;
        }

        // 2.1 pending check action invoked
        if (execPendingCheckAction(ctrlParam, paras, taskNode, actionImpl)) {
            // The template check runs first; when it reports pending, the script is not evaluated.
            return true;
        }

        // 2.2 pending check script invoked
        if (execPendingCheckScript(paras, actionImpl)) {
            return true;
        }

        return false;
    }

    /**
     * 执行检查up单模版方法
     * 
     * @param ctrlParam 流控参数
     * @param paras 输入参数
     * @param taskNode 任务节点
     * @param actionImpl action实施包
     * @return 是否up单
     * @throws ServiceException fm
     */
    private boolean execPendingCheckAction(MessageCtrlParam ctrlParam, Map<String, Object> paras, TaskNode taskNode,
        ActionImpl actionImpl) throws ServiceException {
        List<ActionTemplate> checkTemplates = actionImpl.getPendcheck();
        if (CollectionUtils.isEmpty(checkTemplates)) {
            // No pending-check templates means no template execution and no suspension from this
            // step.
            return false;
        }

        // 1.exec pending check template
        actionHandler.execActionTemplates(ctrlParam, checkTemplates, paras, taskNode);

        // 2. check output
        String pendingResult = String.valueOf(paras.get("responseResult"));
        // String.valueOf turns a missing key into "null". Only a value whose text is "true" in any
        // case, such as Boolean.TRUE or "TRUE", suspends the task.
        return StringUtils.equalsIgnoreCase(Boolean.TRUE.toString(), pendingResult);
    }

    /**
     * 执行检查up单脚本方法
     * 
     * @param paras 输入参数
     * @param actionImpl action实施包
     * @return 是否up单
     * @throws ServiceException fm
     */
    private boolean execPendingCheckScript(Map<String, Object> paras, ActionImpl actionImpl) throws ServiceException {
        // 1.exec script
        return ParamUtil.parseBoolean(actionImpl.getPendscript(), paras);
    }

    /**
     * execute single action
     * 
     * @param message 任务消息
     * @param taskNode 任务节点
     * @return 执行结果
     * @throws ServiceException fm
     */
    abstract ActionResult executeSingleAction(Message message, TaskNode taskNode) throws ServiceException;

    /**
     * is multi action
     *
     * @param taskNode 任务节点
     * @return 是否多个action
     */
    boolean isMultiAction(TaskNode taskNode) {
        // True for two or more action names; the action list must not be null.
        return taskNode.getActionNames().size() > 1;
    }

}
