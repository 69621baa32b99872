/*
 * Drives execution of a task graph and turns its end state into an ImplResult, leaving
 * node-specific steps to abstract hooks. executeTasks rejects cyclic graphs, seeds a concurrent
 * status map with INIT for every task and runs preProcessTaskGraph. It then hands the graph to
 * TaskGraphExecutor, which calls doTaskNode for each node. doTaskNode prepares inputs and applies
 * changed properties, then either finishes ignored or reprocessing nodes directly or executes them
 * through a callback that ends in doCallback, where the message state and the status map decide
 * whether a late callback is dropped. generateImplResult later builds the final result from the
 * request's task result.
 */
package com.huawei.dsoe.fulfillment.business.execution;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.fulfillment.business.TaskResultBuilder;
import com.huawei.dsoe.fulfillment.business.execution.concurrency.ITaskExecutor;
import com.huawei.dsoe.fulfillment.business.execution.concurrency.TaskGraphExecutor;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.enums.ProgressEnum;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.common.template.PlanUtil;
import com.huawei.dsoe.fulfillment.common.util.TaskContextMgr;
import com.huawei.dsoe.fulfillment.handler.task.ITaskExecCallback;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.enums.StatusEnum;
import com.huawei.dsoe.plan.utils.ToscaGraphChecker;
import com.huawei.dsoe.util.ScriptExecuteException;
import com.huawei.talc.impl.TalcMgr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class TaskExecutionService extends TaskExecutionStatusHelper implements ITaskExecutor {
    /**
     * Progress value reported in the final result, meaning complete.
     */
    private static final int PROGRESS_END = 100;

    @Autowired
    private TaskResultBuilder taskResultBuilder;

    public void executeTasks(Message message) throws ServiceException {
        if (message == null) {
            return;
        }

        // Runs before any state is set up, so a cycle throws with no status map or thread context
        // created.
        checkExistCircle(message.getGraph());

        Map<String, TaskStatus> taskStatusMap = initStatusMap(message);
        // Only a graph with no nodes ends here, leaving the message's task state untouched.
        if (taskStatusMap.isEmpty()) {
            return;
        }

        // Captures the calling thread's context so doTaskNode can restore it through
        // recoveryThreadContext when it runs elsewhere.
        message.setContextTransfer(new ThreadContextTransfer());

        try {
            preProcessTaskGraph(message);

            TaskGraphExecutor taskGraphExecutor = new TaskGraphExecutor(message, taskStatusMap, this);
            taskGraphExecutor.executeTasks();
        } catch (Throwable throwable) {
            String errorInfo = ExceptionTranslateHelper.getErrorInfo(throwable);
            getLogger().error(errorInfo, throwable);
            message.setTaskState(StatusEnum.STOPPED);
            message.setExcepMsg(errorInfo);
            updateStatusStop(taskStatusMap);
        }

        // Only rollback jobs copy results onto ignored nodes.
        if (TaskJobType.ROLLBACK.equals(message.getJobType())) {
            copyResultToIgnoredNodes(message.getGraph());
        }

        // The final state is recomputed from the status map and replaces any state set during
        // execution, including the one set in the catch above.
        StatusEnum status = normalTaskIsSuccess(taskStatusMap) ? StatusEnum.FINISHED : StatusEnum.STOPPED;
        message.setTaskState(status);
        getLogger().warn("Request {} has finished all tasks, result:{}.", message.getRequestID(), status);
    }

    private void checkExistCircle(MutableGraph<TaskNode> graph) throws ServiceException {
        // Only the non-null node ids of the cycle are logged; the thrown error carries an empty
        // argument array.
        List<TaskNode> cycles = ToscaGraphChecker.findCycle(graph);
        if (CollectionUtils.isNotEmpty(cycles)) {
            List<String> nodeIDs = cycles.stream().filter(Objects::nonNull).map(TaskNode::getNodeId)
                .collect(Collectors.toList());
            getLogger().error("Circle exist in task graph:{}!", nodeIDs);
            throw new InnerServiceException("fulfillment.circle_dependence_error", new String[] {});
        }
    }

    private Map<String, TaskStatus> initStatusMap(Message message) {
        Map<String, TaskStatus> taskStatusMap = new ConcurrentHashMap<>();
        for (TaskNode task : message.getGraph().nodes()) {
            // Keyed by task id, so nodes sharing a task id share one entry; a concurrent map,
            // since doTaskNode may run off the calling thread (see its finally block).
            taskStatusMap.put(task.getTaskId(), TaskStatus.INIT);
        }

        if (MapUtils.isEmpty(taskStatusMap)) {
            getLogger().warn("All nodes are ignored, {}.", LogHelper.log(message));
        } else {
            getLogger().warn("Dispatch normal task size:{}, {}.", taskStatusMap.size(), LogHelper.log(message));
        }
        return taskStatusMap;
    }

    private void copyResultToIgnoredNodes(MutableGraph<TaskNode> graph) {
        // Indexes every node by node id; a later node with the same id replaces an earlier one.
        Map<String, TaskNode> nodeIdMap = new HashMap<>();
        for (TaskNode taskNode : graph.nodes()) {
            nodeIdMap.put(taskNode.getNodeId(), taskNode);
        }
        for (TaskNode taskNode : graph.nodes()) {
            // Only ignored, non-HOLD nodes are updated; each takes the rollbacked flag and status
            // of the node named by its ignored node id, and stays unchanged when that id maps to
            // no node.
            if (!taskNode.isIgnore() || TaskActionType.HOLD.equals(taskNode.getActionType())) {
                continue;
            }
            TaskNode proxy = nodeIdMap.get(taskNode.getIgnoredNodeId());
            if (proxy != null) {
                taskNode.setRollbacked(proxy.isRollbacked());
                taskNode.setStatus(proxy.getStatus());
            }
        }
    }

    @Override
    public void doTaskNode(TaskNode taskNode, Message message, Map<String, TaskStatus> normalStatusMap) {
        try {
            // The captured context is restored first, because every later step, including the
            // hooks, may depend on thread-local state.
            message.recoveryThreadContext();
            TaskContextMgr.setCurrentTask(taskNode);
            MutableGraph<TaskNode> taskGraph = message.getGraph();
            // A filtered node is marked ignored and completed through doCallback as FINISH with no
            // data or error, so it takes the same output and status path as an executed node.
            if (isNeedFilterNode(taskGraph, taskNode)) {
                taskNode.setIgnore(true);
                doCallback(message, taskNode, new CallBackParameter().setHandleResult(TaskStatus.FINISH)
                    .setResponseData(null)
                    .setError(null)
                    .setNormalStatusMap(normalStatusMap));
                return;
            }

            getLogger().warn("execute processing taskNode:{}, preStatus={}:{}.", taskNode, taskNode.getLastActionType(),
                taskNode.getLastStatus());
            prepareTaskInputs(message, taskNode);

            procTaskChangedProps(taskNode, message);

            // Ignored or reprocessing nodes, including ones marked ignored by
            // procTaskChangedProps, are not executed: their outputs are processed and their status
            // goes straight to FINISH.
            if (taskNode.isIgnore() || taskNode.isReprocessing()) {
                processTaskOutputs(message, taskNode);
                updateStatus(taskNode, TaskStatus.FINISH, normalStatusMap);
            } else {
                getLogger().warn("execute normal taskNode {}:{}:{}.", taskNode.getTaskId(), taskNode.getNodeType(),
                    taskNode.getActionType());
                execTaskNodeImpl(message, taskNode, normalStatusMap);
            }
        } catch (Throwable exception) {
            getLogger().error("doTaskNode service InnerException", exception);
            updateStatusFailed(taskNode, normalStatusMap, exception);
        } finally {
            // Thread-local state is cleared only on a thread other than the one that created the
            // transfer, so the caller's own context is kept.
            if (message.getContextTransfer() != null && !message.getContextTransfer().isSameThread()) {
                ThreadContextTransfer.clearLocalParam();
                TalcMgr.getInstance().getThreadLocal().remove();
            }
            TaskContextMgr.removeCurrentTask();
        }
    }

    private void execTaskNodeImpl(Message message, final TaskNode task, final Map<String, TaskStatus> statusMap) throws ServiceException {
        // A task already in PEND stays PEND in the map, which makes doCallback drop its callbacks;
        // any other task becomes EXECUTING before the handler starts.
        if (TaskStatus.PEND.equals(task.getStatus())) {
            updateStatus(task, TaskStatus.PEND, statusMap);
        } else {
            updateStatus(task, TaskStatus.EXECUTING, statusMap);
        }
        // The handler may invoke this later; it bundles the four values with the shared status map
        // and routes them to doCallback.
        ITaskExecCallback callback = (handleResult, responseCode, responseData, error) -> {
            CallBackParameter callBackParameter = new CallBackParameter().setHandleResult(handleResult)
                .setResponseData(responseData)
                .setError(error)
                .setNormalStatusMap(statusMap)
                .setResponseCode(responseCode);
            doCallback(message, task,callBackParameter);
        };

        execTaskNode(message, task, callback);
    }

    private void doCallback(Message message, TaskNode task, CallBackParameter callBackParameter) throws ServiceException {
        StatusEnum taskState = message.getTaskState();
        TaskStatus taskStatus = callBackParameter.getNormalStatusMap().get(task.getTaskId());
        boolean isFinishState = StatusEnum.FINISHED.equals(taskState) || TaskStatus.FINISH.equals(taskStatus);
        boolean isStopState = StatusEnum.STOPPED.equals(taskState) || TaskStatus.STOP.equals(taskStatus);
        boolean isPendState = TaskStatus.PEND.equals(taskStatus);
        // The callback is dropped when the request is FINISHED or STOPPED, or when this task's
        // entry is FINISH, STOP or PEND; for example, a callback for a task already in STOP only
        // logs.
        if (isFinishState || isStopState || isPendState) {
            getLogger().warn("The task has {}:{}. {}", taskState, taskStatus, task);
            return;
        }

        // Errors in response handling do not abort the callback: outputs are still processed and
        // the error feeds the status update.
        Throwable exception = dealTaskNodeResponse(message, task, callBackParameter);

        processTaskOutputs(message, task);

        updateNodeStatus(task, callBackParameter, exception);
    }


    private Throwable dealTaskNodeResponse(Message message, TaskNode task, CallBackParameter callBackParameter) {
        // Output data is stored and processed only when the handler reported FINISH with non-null
        // data; an error raised while doing so is returned only when the handler gave none.
        Throwable exception = callBackParameter.getError();
        try {
            getLogger().warn("doCallback: handleResult: {}, exception: {}, taskNode: {}"
                , callBackParameter.getHandleResult(), null == exception ? null : exception.getMessage(), task);

            if (callBackParameter.getHandleResult() == TaskStatus.FINISH && callBackParameter.getResponseData() != null) {
                task.setOutputData(callBackParameter.getResponseData());

                dealTaskNodeResponseData(message, callBackParameter.getResponseData(), task);
            }
        } catch (Throwable ex) {
            getLogger().error("deal task node response data error", ex);
            // keep the original error; use this one only when there was none
            if (Objects.isNull(exception)) {
                exception = ex;
            }
        }
        return exception;
    }

    public ImplResult generateImplResult(Message message) {
        // Defaults to a finished result at 100% with HTTP 200; the code, impl info and error info
        // are replaced when a task result is built.
        ImplResult result = new ImplResult();
        result.setIsFinished(Boolean.TRUE.toString());
        result.setProgress(PROGRESS_END);
        result.setProgressInfo(ProgressEnum.FINISH.toString());
        result.setResultHTTPCode(200);

        TaskResult taskResult = getReqFinishStatus(message);
        if (taskResult != null) {
            result.setResultHTTPCode(taskResult.getResultHTTPCode());
            result.setImplInfo(taskResult.getImplInfo());
            result.setErrorInfo(taskResult.getErrorInfo());
        }
        return result;
    }

    private TaskResult getReqFinishStatus(Message message) {
        // 流程结束前去掉被回填节点
        PlanUtil.hideReprocessingNode(message.getGraph());

        TaskResult taskStatus = taskResultBuilder.getTaskStatus(message);
        if (taskStatus != null) {
            // A failure while shaping the response is recorded on the result through
            // dealResponseDataException, and processTaskStatus still runs afterwards.
            try {
                dealFulfillResponse(message, taskStatus);
            } catch (Throwable throwable) {
                getLogger().error("Deal response data error. {}", LogHelper.log(message), throwable);
                dealResponseDataException(taskStatus, throwable);
            }
            processTaskStatus(message, taskStatus);
        }
        return taskStatus;
    }

    /**
     * Subclass hooks: doTaskNode calls the input, filter, changed-props and execution hooks,
     * doCallback the response-data and output hooks, executeTasks preProcessTaskGraph, and
     * getReqFinishStatus the fulfill-response and task-status hooks.
     */
    abstract void prepareTaskInputs(Message message, TaskNode taskNode) throws ScriptExecuteException, ServiceException;

    abstract boolean isNeedFilterNode(MutableGraph<TaskNode> taskGraph, TaskNode node);

    abstract void execTaskNode(Message message, TaskNode task, ITaskExecCallback callback) throws ServiceException;

    abstract void dealTaskNodeResponseData(Message message, Map<?, ?> outputData, TaskNode taskNode) throws ServiceException;

    abstract void processTaskOutputs(Message message, TaskNode taskNode) throws ServiceException;

    abstract void processTaskStatus(Message message, TaskResult taskStatus);

    abstract void dealFulfillResponse(Message message, TaskResult taskStatus) throws ServiceException, ScriptExecuteException;

    abstract void preProcessTaskGraph(Message message) throws ServiceException;

    abstract void procTaskChangedProps(TaskNode taskNode, Message message) throws ServiceException;
}
