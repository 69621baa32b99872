/*
 * Runs an action's step templates in order through a singleton that picks an executor for each
 * step by its type string. The executor registry starts with "restful" and "javaapi" and can be
 * extended. Before any step runs, it may return success at once when the work order or dry-run
 * state means nothing goes south. A step is skipped by a false condition, repeated for each
 * element of an iterator list, or run once. Plugin extensions may alter the request before every
 * executor call. All steps share one paras map, and the final result is read back from keys in
 * that map.
 */
package com.huawei.dsoe.fulfillment.handler.action;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Maps;
import com.huawei.bsp.as.util.Pair;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.common.bean.MessageCtrlParam;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.util.PluginHelper;
import com.huawei.dsoe.fulfillment.common.util.freemarker.TemplateCommonUtil;
import com.huawei.dsoe.fulfillment.handler.executor.ActionExecutorHelper;
import com.huawei.dsoe.fulfillment.handler.interf.IActionExecutor;
import com.huawei.dsoe.fulfillment.handler.javaapi.JavaApiActionExecutor;
import com.huawei.dsoe.fulfillment.handler.restful.RestfulActionExecutor;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.model.ActionTemplate;
import com.huawei.dsoe.fulfillment.respkg.util.ParamUtil;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.dsoe.plugincbb.fulfillmenthook.IRestfulActionExtension;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action处理类，按模板类型分派给已注册的executor执行
 */
public final class ActionHandler implements IActionHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ActionHandler.class);
    
    /**
     * 单例模式设计
     */
    private static final ActionHandler INSTANCE = new ActionHandler();
    
    private final Map<String, IActionExecutor> allActionExecutor = new HashMap<>();
    
    private ActionHandler() {
        allActionExecutor.put("restful", new RestfulActionExecutor());
        allActionExecutor.put("javaapi", new JavaApiActionExecutor());
    }
    
    public static ActionHandler getInstance() {
        return INSTANCE;
    }
    
    /**
     * Changes the singleton's registry, so it affects every later lookup through getInstance;
     * registering under "restful" or "javaapi" replaces the built-in executor for that type.
     */
    public static void registerActionExecutor(String type, IActionExecutor executor) {
        INSTANCE.allActionExecutor.put(type, executor);
    }
    
    /**
     * Steps run strictly in list order and share paras, so a step's condition, iterator and
     * template see values left there by earlier steps. The first ServiceException stops the
     * remaining steps and is returned as STOP with code 500 rather than thrown. It may come from
     * the skip check, a missing template list, an unknown type or an executor.
     */
    @Override
    public ActionResult execActionTemplates(MessageCtrlParam ctrlParam, List<ActionTemplate> actionTemplates,
        Map<String, Object> paras, TaskNode taskNode) {
        try {
            // When no southbound call is needed, no step runs and the shared success result is
            // returned without reading paras.
            if (isNodeNoNeedSendSouth(ctrlParam, taskNode)) {
                return ActionResult.ACTION_SUCCESS;
            }
            
            // Only null is rejected; an empty list runs no step and goes straight to finish, which
            // reports from whatever paras already holds.
            if (actionTemplates == null) {
                LOGGER.error("Node:{} can not step execute because action:{} template is empty.",
                    taskNode.getNodeType(),
                    taskNode.getCurActionName());
                throw new ServiceException("action template is empty.");
            }
            
            LOGGER.warn("Step execute start, curActionName: {}", taskNode.getCurActionName());
            for (ActionTemplate eachStepTpl : actionTemplates) {
                // A step without a condition always runs; otherwise the condition is evaluated
                // against the current paras, and false skips only this step.
                if (eachStepTpl.getCondition() != null
                    && !ParamUtil.parseBoolean(eachStepTpl.getCondition(), paras)) {
                    LOGGER.warn("Step no need execute. curActionName: {}, step: {}, condition: false, {}",
                        taskNode.getCurActionName(),
                        eachStepTpl.getStep(),
                        taskNode.toString());
                    continue;
                }
                LOGGER.warn("Step execute. curActionName: {}, step: {}, {}",
                    taskNode.getCurActionName(),
                    eachStepTpl.getStep(),
                    taskNode.toString());
                // With an iterator the step runs once per list element, and the single-run path
                // below is not taken.
                if (Objects.nonNull(eachStepTpl.getIterator())) {
                    loopExecute(ctrlParam, eachStepTpl, paras, taskNode);
                    continue;
                }
                doSingleActionTemplate(ctrlParam, eachStepTpl, paras, taskNode);
            }
            
            return finish(paras);
        } catch (ServiceException e) {
            return new ActionResult(TaskStatus.STOP, 500, e);
        }
    }
    
    /**
     * True when the work order turns off provisioning of lower services. Otherwise a dry-run
     * verdict of no need counts only in COMMIT mode; in DRYRUN mode the same verdict still yields
     * false, so the steps run.
     */
    private boolean isNodeNoNeedSendSouth(MessageCtrlParam ctrlParam, TaskNode taskNode) throws ServiceException {
        
        if (ActionExecutorHelper.isConfigNoNeedSendSouth(ctrlParam)) {
            LOGGER.warn("ActionExecutor, it has config no need send to south.");
            return true;
        }
        
        if (ActionExecutorHelper.isDryRunNoNeedSendSouth(ctrlParam, taskNode)) {
            return DryRunAction.COMMIT.equals(ctrlParam.getDryRunAction());
        }
        return false;
    }
    
    /**
     * A missing or non-numeric responseCode defaults to 200 through NumberUtils.toInt. For
     * example, an absent code gives 200 and FINISH, while "404" gives 404 and, if
     * HttpCode.isSucess rejects it, STOP. An exception stored in paras under "exception" is
     * returned alongside the status.
     */
    private ActionResult finish(Map<String, Object> paras) {
        String responseCode = (String) paras.get("responseCode");
        Map<String, Object> responseContent = createResponseContent(paras);
        int rspCode = NumberUtils.toInt(responseCode, 200);
        TaskStatus handleResult = HttpCode.isSucess(rspCode) ? TaskStatus.FINISH : TaskStatus.STOP;
        return new ActionResult(handleResult,
            rspCode,
            responseContent,
            (ServiceException) paras.get("exception"));
    }
    
    /**
     * The executor lookup sits outside the try, so an unsupported type propagates untranslated.
     * Failures from extensions or the executor are logged and translated using the operation
     * object resolved from the template's operObj against paras.
     */
    private void doSingleActionTemplate(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate,
        Map<String, Object> paras, TaskNode taskNode) throws ServiceException {
        IActionExecutor actionExecutor = getActionExecutor(actionTemplate.getType());
        try {
            dealActionTemplate(actionTemplate, paras);
            actionExecutor.execActionTemplate(ctrlParam, actionTemplate, paras, taskNode);
        } catch (ServiceException e) {
            LOGGER.error("do single action template failed. {}", taskNode.toString(), e);
            String operObj = ParamUtil.parseTemplate(actionTemplate.getOperObj(), paras);
            throw ExceptionTranslateHelper.transAbstractBaseException(e, operObj);
        }
    }
    
    /**
     * Uses the same lookup and extension hook as a normal step, but has no condition or iterator
     * handling and no translation, so exceptions reach the caller.
     */
    @Override
    public Pair<Integer, ServiceException> execCheckActionTemplate(MessageCtrlParam ctrlParam,
        ActionTemplate actionTemplate, Map<String, Object> paras, TaskNode taskNode) throws ServiceException {
        IActionExecutor actionExecutor = getActionExecutor(actionTemplate.getType());
        dealActionTemplate(actionTemplate, paras);
        return actionExecutor.execCheckActionTemplate(ctrlParam, actionTemplate, paras, taskNode);
    }
    
    /**
     * Only three keys are copied: responseData becomes "nodes", responseResult is copied only when
     * not blank, and dryrunResult is copied as is. When none is present the map is empty, not
     * null.
     */
    private Map<String, Object> createResponseContent(Map<String, Object> paras) {
        // 只保留需要返回的响应字段
        Map<String, Object> responseContentMap = Maps.newHashMap();
        
        Object responseData = paras.get("responseData");
        if (responseData != null) {
            responseContentMap.put("nodes", responseData);
        }
        
        String responseResult = (String) paras.get("responseResult");
        if (StringUtils.isNotBlank(responseResult)) {
            responseContentMap.put("responseResult", responseResult);
        }
        
        Object dryRunResult = paras.get("dryrunResult");
        if (dryRunResult != null) {
            responseContentMap.put("dryrunResult", dryRunResult);
        }
        return responseContentMap;
    }
    
    /**
     * A null or unregistered type yields the resource-file-invalid template exception.
     */
    private IActionExecutor getActionExecutor(String actionTemplateType) throws ServiceException {
        IActionExecutor executor = allActionExecutor.get(actionTemplateType);
        if (executor == null) {
            LOGGER.error("ActionTemplate not support the type: {}", actionTemplateType);
            throw TemplateCommonUtil.buildResTemplateException("fulfillment.res_file_invalid.error");
        }
        return executor;
    }
    
    /**
     * Every extension found by PluginHelper runs in list order on each execution, including each
     * iteration of a loop, and may change the template or paras before the executor sees them.
     */
    private void dealActionTemplate(ActionTemplate actionTemplate, Map<String, Object> paras)
        throws ServiceException {
        List<IRestfulActionExtension> exts = PluginHelper.findResExtInterfaceList(IRestfulActionExtension.class);
        for (IRestfulActionExtension extension : exts) {
            extension.dealRequest(actionTemplate, paras);
        }
    }
    
    private static class IteratorType extends TypeReference<List<Object>> {
    }
    
    /**
     * The iterator expression must resolve against paras to a List, and any other value throws.
     * Each element is placed in paras under "iteratorItem" before the extensions and executor run,
     * and the last element stays there afterwards. An empty list runs nothing. Failures here are
     * not translated with operObj as they are in the single-run path.
     */
    private void loopExecute(MessageCtrlParam ctrlParam, ActionTemplate actionTemplate, Map<String, Object> paras,
        TaskNode taskNode) throws ServiceException {
        IActionExecutor actionExecutor = getActionExecutor(actionTemplate.getType());
        Object iteratorValue = ParamUtil.parseObject(actionTemplate.getIterator(), paras);
        if (iteratorValue instanceof List) {
            List<?> iteratorList = (List<?>) iteratorValue;
            for (Object item : iteratorList) {
                paras.put("iteratorItem", item);
                dealActionTemplate(actionTemplate, paras);
                actionExecutor.execActionTemplate(ctrlParam, actionTemplate, paras, taskNode);
            }
            return;
        }
        LOGGER.error("iterator value not List.");
        throw TemplateCommonUtil.buildResTemplateException("fulfillment.exec_res_template.failed");
    }
    
}
