/*
 * Supplies the normal-execution hooks that TaskExecutionService calls while it walks a task graph.
 * Before execution it records each eligible node's last known attributes in the message's
 * attribute processor. Around each task it runs input and output attribute processing, skipping
 * DELETE actions, and it dispatches tasks to a handler chosen by the message's job type. At the
 * end it shapes the fulfillment response by dry-run mode or action and may attach a work plan.
 * Reprocessing (back-filled) nodes skip input preparation and have their outputs processed against
 * a base node looked up in the graph.
 */
package com.huawei.dsoe.fulfillment.business.execution;

import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.business.SyncResponseHelper;
import com.huawei.dsoe.fulfillment.business.workplan.WorkPlanGenerationService;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.merge.NodeAttributesProcessor;
import com.huawei.dsoe.fulfillment.common.util.DeepCopyOper;
import com.huawei.dsoe.fulfillment.common.util.custompara.CustomizedParamUtil;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.handler.task.ITaskExecCallback;
import com.huawei.dsoe.fulfillment.handler.task.TaskHandlerFactory;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskDeepProcessor;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskIncludesIgnoreProcessor;
import com.huawei.dsoe.fulfillment.tosca.process.NodeProcessHelper;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.api.WorkPlan;
import com.huawei.dsoe.innermodel.enums.ActionEnum;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NormalTaskExecutionService extends TaskExecutionService {
    private static final Logger LOGGER = LoggerFactory.getLogger(NormalTaskExecutionService.class);

    /**
     * One instance handles input attributes, output attributes and response data for every task
     * this bean processes.
     */
    private final NodeAttributesProcessor attributesProcessor = new NodeAttributesProcessor();

    @Autowired
    private WorkPlanGenerationService workPlanGenerationService;

    private final SyncResponseHelper responseHelper = new SyncResponseHelper();

    @Override
    void execTaskNode(Message message, TaskNode task, ITaskExecCallback callback) throws ServiceException {
        // The handler is picked from the message's job type, not per node; it reports back through
        // the callback, which ends in doCallback in the base class.
        TaskHandlerFactory.getTaskHandler(message.getJobType()).executeTask(message, task, callback);
    }

    @Override
    void prepareTaskInputs(Message message, TaskNode taskNode) throws ServiceException {
        if (noNeedProcess(taskNode)) {
            return;
        }
        // Reprocessing nodes get no input processing here; their attributes are handled in
        // processTaskOutputs against the base node.
        if (!taskNode.isReprocessing()) {
            attributesProcessor.processTaskAttribute(message.getAttributeProcessor(), taskNode, false);
        }
    }

    @Override
    void processTaskOutputs(Message message, TaskNode taskNode) throws ServiceException {
        if (noNeedProcess(taskNode)) {
            return;
        }
        // A reprocessing node processes output attributes on its base node (see getBaseTaskNode);
        // a normal node does so only when hasBackFill returns false for it in this graph, and
        // otherwise nothing is processed.
        if (taskNode.isReprocessing()) {
            LOGGER.warn("Back fill task node {} need process attribute.", taskNode.getNodeId());
            attributesProcessor.processTaskAttribute(message.getAttributeProcessor(),
                    getBaseTaskNode(message.getGraph(), taskNode), true);
        } else if (!NodeAttributesProcessor.hasBackFill(taskNode, message.getGraph())) {
            LOGGER.warn("Task node {} need process attribute.", taskNode.getNodeId());
            attributesProcessor.processTaskAttribute(message.getAttributeProcessor(), taskNode, true);
        }
    }

    @Override
    boolean isNeedFilterNode(MutableGraph<TaskNode> taskGraph, TaskNode node) {
        // No node is filtered in normal execution, so the filter branch in doTaskNode is not taken
        // for this service.
        return false;
    }

    @Override
    void dealTaskNodeResponseData(Message message, Map<?, ?> outputData, TaskNode taskNode) {
        attributesProcessor.processResponseData(outputData, message.getGraph(), taskNode);
    }

    @Override
    void processTaskStatus(Message message, TaskResult taskStatus) {
        // purgeFulfillmentImpl runs only when the result, its impl info and the fulfillment impl
        // are all non-null; a null anywhere along the chain skips it silently.
        Optional.ofNullable(taskStatus)
            .map(TaskResult::getImplInfo)
            .map(ImplInfo::getFulfillmentImpl)
            .ifPresent(NodeProcessHelper::purgeFulfillmentImpl);

        // Work plans are generated only for create, delete or modify actions under normal, retry
        // or rollback jobs (see hasWorkPlan).
        if (needGenerateWorkPlan(message)) {
            Optional.ofNullable(taskStatus)
                .map(TaskResult::getImplInfo)
                .ifPresent(implInfo -> generateWorkPlan(message, implInfo));
            // init workPlan
        }
    }

    @Override
    void dealFulfillResponse(Message message, TaskResult taskStatus) {
        // The impl info is not null-checked here; any throw is caught in getReqFinishStatus and
        // passed to dealResponseDataException. Three shapes follow: a normal dry run that is not a
        // dry-run rollback, a synchronize or retrieve action, and every other case as a plain
        // fulfillment response.
        ServiceImplExt fulfillment = taskStatus.getImplInfo().getFulfillmentImpl();
        if (DryRunUtil.isDryRunNormal(message.getCtrlParam()) && !CustomizedParamUtil.isDryRunRollback(message)) {
            responseHelper.dealDryRunImpl(fulfillment, message.getGraph());
        } else if (ActionEnum.SYNCHRONIZE.equals(message.getTaskInfo().getAction())
            || ActionEnum.RETRIEVE.equals(message.getTaskInfo().getAction())) {
            responseHelper.dealSyncImpl(fulfillment, message.getGraph());
        } else {
            responseHelper.dealFulfilmentImpl(fulfillment, message.getGraph(), null);
        }
    }

    @Override
    void preProcessTaskGraph(Message message) {
        // Without task info no previous attributes are recorded.
        if (message.getTaskInfo() == null) {
            return;
        }
        // Null nodes, nodes without a current draft and reprocessing nodes are skipped; others
        // store a deep copy, so later attribute processing cannot change the recorded previous
        // state through shared references.
        for (TaskNode taskNode : message.getGraph().nodes()) {
            if (taskNode == null) {
                continue;
            } else if (taskNode.getToscaNode().getCurrDraftNode() == null) {
                continue;
            } else if (taskNode.isReprocessing()) {
                continue;
            }
            Object lastAttributes = getNodeLastAttributes(taskNode.getToscaNode());
            if(lastAttributes!=null) {
                message.getAttributeProcessor().setPreAttributes(taskNode.getToscaNode().getCurrNodeId(),
                    DeepCopyOper.deepCopy(lastAttributes));
            }
        }
    }

    /**
     * Prefers the semi-fulfill node's attributes and falls back to the pre-fulfill node's when the
     * semi-fulfill node or its attributes are null; returns null when neither yields any.
     */
    private Object getNodeLastAttributes(ToscaNode toscaNode) {
        return Optional.ofNullable(toscaNode)
            .map(ToscaNode::getSemiFulfillNode)
            .map(NodeInstance::getAttributes)
            .orElseGet(() -> Optional.ofNullable(toscaNode)
                .map(ToscaNode::getPreFulfillNode)
                .map(NodeInstance::getAttributes)
                .orElse(null));
    }

    @Override
    void procTaskChangedProps(TaskNode taskNode, Message message) throws ServiceException {
        // The flag is cleared first, so a later call skips this work even if post-processing
        // throws; deep post-processing, ignoring of included nodes and the pending-exception check
        // then run in that order.
        if (taskNode.isPostProcChangedProps()) {
            taskNode.setPostProcChangedProps(false);
            new TaskDeepProcessor().postProcess(taskNode, message);
            TaskIncludesIgnoreProcessor.ignoreIncludedNode(taskNode, message);
            processTempException(taskNode);

        }
    }

    @Override
    Logger getLogger() {
        return LOGGER;
    }

    private boolean needGenerateWorkPlan(Message message) {
        if (message != null && message.getTaskInfo() != null) {
            return hasWorkPlan(message.getTaskInfo(), message);
        }
        return false;
    }

    private void processTempException(TaskNode taskNode) throws ServiceException {
        ServiceException exception = taskNode.getTempException();
        if (exception == null) {
            return;
        }
        // A pending get_action or check_change_properties failure on a rollback task is dropped:
        // the node becomes ignored with no error message, so doTaskNode finishes it without
        // executing. Any other pending exception is rethrown, and doTaskNode marks the task
        // failed.
        if (TaskJobType.ROLLBACK.equals(taskNode.getJobType())&&
            ("fulfillment.get_action.failed".equals(taskNode.getTempException().getId())
            ||"fulfillment.check_change_properties.failed".equals(taskNode.getTempException().getId()))) {
            taskNode.setExcepMsg(null);
            taskNode.setIgnore(true);
            LOGGER.error("The taskNode {} has error previously, rollback directly", taskNode.getTaskId());
            return;
        }
        LOGGER.error("The taskNode {} has error", taskNode.getTaskId());
        throw taskNode.getTempException();
    }

    /**
     * Both conditions must hold: for example MODIFY under RETRY qualifies, while SYNCHRONIZE under
     * NORMAL or CREATE under any other job type does not.
     */
    private boolean hasWorkPlan(TaskInfo taskInfo, Message message) {
        ActionEnum action = taskInfo.getAction();
        TaskJobType jobType = message.getJobType();
        boolean isCudOpeartion = ActionEnum.CREATE == action || ActionEnum.DELETE == action
            || ActionEnum.MODIFY == action;
        boolean isCommonJobType = TaskJobType.NORMAL == jobType || TaskJobType.RETRY == jobType
            || TaskJobType.ROLLBACK == jobType;
        return isCudOpeartion && isCommonJobType;
    }

    /**
     * An IllegalArgumentException is logged and leaves the impl info's work plan unchanged; other
     * exceptions propagate to the caller.
     */
    private void generateWorkPlan(Message message, ImplInfo implInfo) {
        try {
            WorkPlan workPlan = workPlanGenerationService.generateWorkPlan(message, implInfo);
            implInfo.setWorkPlan(workPlan);
        } catch (IllegalArgumentException e) {
            LOGGER.warn("calc work plan failed", e);
        }
    }

    /**
     * Finds the graph node whose task id equals the reprocessing node's tosca node id; if none
     * matches, the node itself is used.
     */
    private TaskNode getBaseTaskNode(MutableGraph<TaskNode> taskGraph, TaskNode taskNode) {
        if (!taskNode.isReprocessing()) {
            return taskNode;
        }
        return taskGraph.nodes()
            .stream()
            .filter(node -> node.getTaskId().equals(taskNode.getToscaNode().getNodeId()))
            .findAny()
            .orElse(taskNode);
    }

    /**
     * DELETE actions skip both input and output attribute processing.
     */
    private boolean noNeedProcess(TaskNode taskNode) {
        TaskActionType actionType = taskNode.getActionType();
        return TaskActionType.DELETE == actionType;
    }
}
