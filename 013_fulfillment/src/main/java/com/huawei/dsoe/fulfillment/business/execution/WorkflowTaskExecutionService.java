/*
 * Runs the steps of a workflow through the task engine. Each step node holds an ordered list of
 * activities, and each activity is either a call_operation string that names a resource operation
 * or a groovy_execute JSON script. A single call_operation goes straight to the normal task
 * handler with the outer callback. Longer lists run in order through a ResultHolder, which records
 * every result, blocks the loop until each remote call answers and passes a failure on to the
 * outer callback at once. When every activity succeeds, the last result that carries data is
 * reported, and dealTaskNodeResponseData later stores outputs on the StepInstance.
 */
package com.huawei.dsoe.fulfillment.business.execution;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.business.WorkflowResponseHelper;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.bean.task.WorkflowTaskNode;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.template.DraftTemplateLoader;
import com.huawei.dsoe.fulfillment.common.util.FuncExecutorUtil;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.handler.action.ActionResult;
import com.huawei.dsoe.fulfillment.handler.task.ITaskExecCallback;
import com.huawei.dsoe.fulfillment.handler.task.TaskHandlerFactory;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.fulfillment.workflow.WorkflowProcessContext;
import com.huawei.dsoe.function.ExceptionTermExecute;
import com.huawei.dsoe.function.FuncParser;
import com.huawei.dsoe.function.Function;
import com.huawei.dsoe.function.FunctionLoader;
import com.huawei.dsoe.util.JsonPathErrorCollector;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.dsoe.workflow.StepInstance;
import com.huawei.dsoe.workflow.WorkflowInstance;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;
import com.huawei.netmatrix.unicbb.exception.util.ExceptionUtil;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @ClassName WorkflowTaskExecutionService.java
 * @Description 工作流任务执行服务,执行工作流步骤中的call_operation和groovy_execute活动
 */
@Service
public class WorkflowTaskExecutionService extends TaskExecutionService {

    private final static Logger LOGGER = LoggerFactory.getLogger(WorkflowTaskExecutionService.class);

    private final static String CALL_OPERATION = "call_operation";

    private final static String GROOVY_EXECUTE = "groovy_execute";

    /**
     * Length in milliseconds of one wait slice; waitNewResult keeps looping, so the total wait has
     * no upper bound.
     */
    private final static int RESULT_WAIT_TIME = 1000;

    /**
     * An operation that splits on '/' into exactly four parts is read by these positions; only
     * then are the resource name and package set.
     */
    private static final int ACTIVITY_OPERATION_FULL_FORMAT = 4;

    private static final int ACTIVITY_OPERATION_PACKAGE_LOCATION = 0;

    private static final int ACTIVITY_OPERATION_NAME_LOCATION = 1;

    private static final int ACTIVITY_OPERATION_VERSION_LOCATION = 2;

    /**
     * Function table shared by every groovy parse, filled once when the class loads.
     */
    private static final Map<String, Function> FUNCTIONS_FOR_WORKFLOW = new HashMap<>();

    static {
        FunctionLoader.loadRegisteredFunctions(FUNCTIONS_FOR_WORKFLOW);
    }

    private final WorkflowResponseHelper responseHelper = new WorkflowResponseHelper();

    @Override
    void execTaskNode(Message message, TaskNode task, ITaskExecCallback callback) throws ServiceException {
        WorkflowTaskNode workflowTaskNode = (WorkflowTaskNode)task;
        // A node without an activity list finishes at once with code 200 and no data.
        if (workflowTaskNode.getActivities() != null) {
            execWorkflowTask(message, workflowTaskNode, callback);
        } else {
            callback.apply(TaskStatus.FINISH, 200, null, null);
        }
    }

    @Override
    void prepareTaskInputs(Message message, TaskNode taskNode)
            throws ScriptExecuteException {
        // 执行工作流模板中的执行步骤的入参属性.
        Object props = taskNode.getPropertyMap();
        // Evaluates function expressions inside the step's property map in the context of the
        // current workflow instance.
        FuncExecutorUtil.deepExecute(new WorkflowProcessContext(message.getWorkflowInstance()), props);
    }

    @Override
    void processTaskOutputs(Message message, TaskNode taskNode) {
        LogHelper.printEmptyMethod(LOGGER);
    }

    @Override
    boolean isNeedFilterNode(MutableGraph<TaskNode> taskGraph, TaskNode node) {
        // A step is skipped when any predecessor ended on the other branch: a failure-handling
        // step (isUseByFailure) after a FINISH predecessor, or a normal step after a STOP one. The
        // first such predecessor marks the node as ignored.
        if (node instanceof WorkflowTaskNode) {
            for (TaskNode preNode : taskGraph.predecessors(node)) {
                WorkflowTaskNode workflowNode = (WorkflowTaskNode)node;
                if ((preNode.getStatus().equals(TaskStatus.FINISH) && workflowNode.isUseByFailure())
                        || (preNode.getStatus().equals(TaskStatus.STOP) && !workflowNode.isUseByFailure())) {
                    node.setIgnore(true);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    void dealTaskNodeResponseData(Message message, Map<?, ?> outputData, TaskNode taskNode) {
        StepInstance stepInstance = ((WorkflowTaskNode)taskNode).getStep();
        // In dry-run mode the outputs are the dryrunResult value as given; otherwise they come
        // from responseResult.
        if (DryRunUtil.isDryRunNormal(message.getCtrlParam())) {
            Object dryRunResult = outputData.get("dryrunResult");
            stepInstance.setOutputs(dryRunResult);
        } else {
            String responseResult = (String)outputData.get("responseResult");
            // 域 responseResult 为 true/false 时不保存
            if ("false".equals(responseResult) || "true".equals(responseResult)) {
                stepInstance.setOutputs(new HashMap<String, Object>());
            } else {
                // A null or empty responseResult also yields an empty map; any other text is
                // parsed into a Map by JsonUtil.
                stepInstance.setOutputs(!StringUtils.isEmpty(responseResult) ? JsonUtil.fromJson(responseResult, Map.class)
                    : new HashMap<String, Object>());
            }
        }
    }

    @Override
    void processTaskStatus(Message message, TaskResult taskStatus) {
        LogHelper.printEmptyMethod(LOGGER);
    }

    @Override
    void dealFulfillResponse(Message message, TaskResult taskStatus) throws ScriptExecuteException {
        responseHelper.dealResponseData(message, taskStatus);
    }

    @Override
    void preProcessTaskGraph(Message message) {
        LogHelper.printEmptyMethod(LOGGER);
    }

    @Override
    void procTaskChangedProps(TaskNode taskNode, Message message) throws ServiceException {
        LogHelper.printEmptyMethod(LOGGER);
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    private void execWorkflowTask(Message message, WorkflowTaskNode task, ITaskExecCallback callback) throws ServiceException {
        List<Map<String, String>> activities = task.getActivities();
        // Only a lone call_operation passes the outer callback directly and skips ResultHolder; a
        // lone groovy activity still takes the holder path below.
        if (activities.size() == 1 && activities.get(0).containsKey(CALL_OPERATION)) {
            String operation = activities.get(0).get(CALL_OPERATION);
            // The same node is reused for every operation, so its action and resource fields are
            // rewritten before each handler call.
            updateResourceInfo(task, operation);
            TaskHandlerFactory.getTaskHandler(TaskJobType.NORMAL).executeTask(message, task, callback);
        } else if (!activities.isEmpty()) {
            execWorkflowTaskActivities(message, task, callback);
        } else {
            callback.apply(TaskStatus.FINISH, 200, null, null);
        }
    }

    private void execWorkflowTaskActivities(Message message, WorkflowTaskNode task, ITaskExecCallback callback) throws ServiceException {
        int restRequestNumber = 0;
        ResultHolder resultHolder = new ResultHolder(callback);
        for (Map<String, String> activity : task.getActivities()) {
            // A groovy run adds its result before the next activity starts, so each call_operation
            // waits for one more result than the holder has recorded so far.
            if (activity.containsKey(CALL_OPERATION)) {
                restRequestNumber = resultHolder.resultList.size() + 1;
                updateResourceInfo(task, activity.get(CALL_OPERATION));
                TaskHandlerFactory.getTaskHandler(TaskJobType.NORMAL).executeTask(message, task, resultHolder);
                // If the handler calls back before this line, the count is already reached and the
                // wait returns at once.
                resultHolder.waitNewResult(restRequestNumber);
            } else if (activity.containsKey(GROOVY_EXECUTE)) {
                executeGroovy(message, resultHolder, activity);
            }
            // The remaining activities are skipped after the first failure.
            if (resultHolder.isFailed) {
                return;
            }
        }
        // With no results at all, none of the activities held either known key, and the step
        // finishes with 200.
        if (resultHolder.resultList.isEmpty()) {
            callback.apply(TaskStatus.FINISH, 200, null, null);
            return;
        }
        // The step reports the newest result that carried data, with that result's own status and
        // code; after all successes that status is FINISH.
        ActionResult lastResult = resultHolder.getLastDataResult();
        callback.apply(lastResult.getHandleResult(), lastResult.getResponseCode(), lastResult.getResponseData(), lastResult.getError());
    }

    private void executeGroovy(Message message, ResultHolder resultHolder, Map<String, String> activity) throws ServiceException {
        try {
            // Text that is not valid JSON raises IOException, which is handled below as a STOP
            // result.
            Map<Object, Object> groovyArg = JsonUtil.getMapperWithNull().readValue(
                    activity.get(GROOVY_EXECUTE), new TypeReference<Map<Object, Object>>() {});
            Map<String, Object> groovyExecute = new HashMap<>();
            groovyExecute.put(GROOVY_EXECUTE, groovyArg);
            // 解析GroovyScript
            JsonPathErrorCollector errorCollector = new JsonPathErrorCollector();
            WorkflowInstance workflow = message.getWorkflowInstance();
            FuncParser funcParser = new FuncParser(FUNCTIONS_FOR_WORKFLOW, errorCollector);
            funcParser.setModelLoader(DraftTemplateLoader.getModelLoader());
            funcParser.setFileLoader(DraftTemplateLoader.getFileLoader(workflow.getPackageName()));
            // Functions are resolved against the shared table, with models and files loaded for
            // the workflow's package.
            Object jsonPlusFunc = funcParser.deepParse(groovyExecute, GROOVY_EXECUTE);
            // 执行Groovy
            FuncExecutorUtil.deepExecute(new WorkflowProcessContext(workflow), jsonPlusFunc);
            Map<String, Object> rspContent = new HashMap<>();
            // The script value is stored under responseResult, the key that
            // dealTaskNodeResponseData reads.
            rspContent.put("responseResult", ((Function) jsonPlusFunc).getValue());
            // The result is recorded in the holder on this same thread, so it is counted before
            // the next activity computes its expected number.
            resultHolder.apply(TaskStatus.FINISH, 200, rspContent, null);
        } catch (IOException | ExceptionTermExecute | ScriptExecuteException e) {
            // As a failed call_operation does, the failure stops the step through the holder.
            LOGGER.error("decode groovy execute error. {}", ExceptionUtil.getCallStack(e));
            resultHolder.apply(TaskStatus.STOP, 500, null, e);
        }
    }

    private void updateResourceInfo(WorkflowTaskNode task, String operation) {
        // Example: "pkg/res/1.0/create" gives action create, resource res, and package pkg joined
        // with 1.0; a string without '/' sets only the action, to the whole string.
        String[] resourceInfo = operation.split("/");
        task.setActionNames(Lists.newArrayList(resourceInfo[resourceInfo.length - 1]));
        if (resourceInfo.length == ACTIVITY_OPERATION_FULL_FORMAT) {
            task.getToscaNode().setResourceName(resourceInfo[ACTIVITY_OPERATION_NAME_LOCATION]);
            String pkgName = resourceInfo[ACTIVITY_OPERATION_PACKAGE_LOCATION];
            String pkgVer = resourceInfo[ACTIVITY_OPERATION_VERSION_LOCATION];
            task.getToscaNode().setResourcePackage(NameAndVerUtil.joinNameAndVersion(pkgName, pkgVer));
        }
    }

    /**
     * Collects the results of one step's activities and wakes the thread blocked in waitNewResult;
     * resultList serves as the lock for both sides.
     */
    static class ResultHolder implements ITaskExecCallback {

        /**
         * Only grows; every access in this class, except the size read in
         * execWorkflowTaskActivities, holds its monitor.
         */
        List<ActionResult> resultList = new ArrayList<>();

        /**
         * Set when a failure is passed on and never cleared, so a holder serves a single step run.
         */
        boolean isFailed;

        private final ITaskExecCallback callback;

        ResultHolder(ITaskExecCallback callback) {
            this.callback = callback;
        }

        @Override
        public void apply(TaskStatus handleResult, int responseCode, Map<String, Object> responseData, Throwable error) throws ServiceException {
            // A failure (exception or a code HttpCode.isSucess rejects) goes straight to the outer callback
            // and sets isFailed. The caller checks that flag and returns, so the outer callback is
            // not called a second time. The result is still recorded below, so the waiting thread
            // wakes up.
            if (error != null || !HttpCode.isSucess(responseCode)) {
                this.isFailed = true;
                callback.apply(handleResult, responseCode, responseData, error);
            }
            synchronized (resultList) {
                // The recorded status follows HttpCode.isSucess, like the check above.
                TaskStatus taskStatus = HttpCode.isSucess(responseCode) ? TaskStatus.FINISH : TaskStatus.STOP;
                resultList.add(new ActionResult(taskStatus, responseCode, responseData, error));
                resultList.notifyAll();
            }
        }


        /**
         * Returns once at least requestNumber results exist, checking again after each notifyAll
         * or one-second timeout. An interrupt ends the wait early, and the caller goes on with the
         * results it has.
         */
        void waitNewResult(int requestNumber) {
            try {
                //x activities需要发x条请求，当请求到达x条以上时，跳出等待
                while (true) {
                    synchronized (resultList) {
                        if (resultList.size() >= requestNumber) {
                            break;
                        }
                        resultList.wait(RESULT_WAIT_TIME);
                    }
                }
            } catch (InterruptedException e) {
                // 等待调用结果时中断
            }
        }

        /**
         * Scans from newest to oldest for a result with response data and falls back to the newest
         * result when none has data. The list must not be empty; execWorkflowTaskActivities checks
         * this before calling.
         */
        ActionResult getLastDataResult() {
            synchronized (resultList) {
                for (int i = resultList.size() - 1; i >= 0; i--) {
                    ActionResult result = resultList.get(i);
                    if (result.getResponseData() != null) {
                        return result;
                    }
                }
                return resultList.get(resultList.size() - 1);
            }
        }
    }
}
