/*
 * Turns the difference between two draft implementations into a directed graph of task nodes for
 * fulfillment. processFulfillment asks the shared plan service for a change graph built by
 * buildPlanReq. convertGraph turns each change node into a NormativeTaskNode through convertNode,
 * then copies the edges and parent and child links. Finally every task gets the context, job type,
 * graph id and last status. For a rollback job the previous and current drafts and node groups are
 * swapped, so the plan runs from current back to previous. Plan failures are rethrown as a
 * ServiceException.
 */
package com.huawei.dsoe.fulfillment.business;

import com.google.common.graph.GraphBuilder;
import com.google.common.graph.MutableGraph;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.fulfillment.common.bean.task.NormativeTaskNode;
import com.huawei.dsoe.fulfillment.common.template.DraftTemplateLoader;
import com.huawei.dsoe.fulfillment.common.template.PlanUtil;
import com.huawei.dsoe.fulfillment.common.util.TaskUtil;
import com.huawei.dsoe.fulfillment.impl.TaskImplContext;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.plan.exception.DSOEPlanException;
import com.huawei.dsoe.plan.model.PlanReq;
import com.huawei.dsoe.plan.model.ToscaGraphNode;
import com.huawei.dsoe.plan.model.ToscaNodeAction;
import com.huawei.dsoe.plan.service.DSOEPlanService;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecPlanCalculator {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskExecPlanCalculator.class);

    /**
     * One plan service instance is shared by every calculator through this static field.
     */
    private static final DSOEPlanService PLAN_SERVICE = new DSOEPlanService();

    private final TaskImplContext taskImplContext;

    private final TaskInfo taskInfo;

    /**
     * Fixed at construction from the context's job type. It decides the direction of the plan
     * request and which draft and fulfill nodes each task reads.
     */
    private final boolean rollback;

    public TaskExecPlanCalculator(TaskImplContext taskImplContext, TaskInfo taskInfo) {
        this.taskImplContext = taskImplContext;
        this.taskInfo = taskInfo;
        this.rollback = TaskJobType.ROLLBACK.equals(taskImplContext.getJobType());
    }

    /**
     * 找出本次edm发起编排差异中需要实现的节点
     */
    public MutableGraph<TaskNode> processFulfillment() throws ServiceException {
        try {
            // 计算差异图<toscaGraph>
            MutableGraph<ToscaGraphNode> toscaGraph = PLAN_SERVICE.calcChangeGraph(buildPlanReq());

            // 转化成代码图<taskGraph>
            LOGGER.warn("convert taskGraph : init");
            MutableGraph<TaskNode> taskGraph = convertGraph(toscaGraph);
            // Every task of one call gets the same context, job type and request ID as its graph
            // id. Last status is then recovered for each task from the earlier fulfill result.
            for (TaskNode task : taskGraph.nodes()) {
                task.setContext(taskImplContext.getContext());
                task.setJobType(taskImplContext.getJobType());
                task.setTaskGraphId(taskInfo.getRequestID());
                ToscaNode toscaNode = task.getToscaNode();
                toscaNode.setNoLastImpl(taskImplContext.isNoLastImpl());
                PlanUtil.setResourcePkgAndVersion(task);
                recoverLastStatus(task);
            }
            return taskGraph;
        } catch (DSOEPlanException exception) {
            LOGGER.error("Convert plan tree failed", exception);
            throw buildException(exception);
        }
    }

    private PlanReq buildPlanReq() {
        // Normal jobs plan from the previous to the current draft, and rollback passes them the
        // other way round. For example, with pre draft A and current draft B, the plan is A to B
        // normally and B to A on rollback.
        PlanReq planReq = rollback
                ? new PlanReq(taskImplContext.getCurrDraftImpl(),
                taskImplContext.getPreDraftImpl(), DraftTemplateLoader.getModelLoader())
                : new PlanReq(taskImplContext.getPreDraftImpl(),
                taskImplContext.getCurrDraftImpl(), DraftTemplateLoader.getModelLoader());

        // A predefined action is set only when one is present; otherwise the request keeps what
        // its constructor gave it.
        if (Objects.nonNull(taskImplContext.getPreDefinedAction())) {
            planReq.setPreDefinedAction(taskImplContext.getPreDefinedAction());
        }

        // Node groups are swapped the same way as the drafts, so both stay in line with the plan
        // direction.
        planReq.setCurNodeGroup(rollback ? taskImplContext.getPreNodeGroup() : taskImplContext.getCurNodeGroup());
        planReq.setPreNodeGroup(rollback ? taskImplContext.getCurNodeGroup() : taskImplContext.getPreNodeGroup());
        return planReq;
    }

    /**
     * An existing ServiceException is returned as is. Any other exception becomes an
     * InnerServiceException with its message as the only argument.
     */
    private ServiceException buildException(Exception exception) {
        if (exception instanceof ServiceException) {
            return (ServiceException) exception;
        }
        return new InnerServiceException("fulfillment.inner_process.failed", new String[]{exception.getMessage()});
    }

    private MutableGraph<TaskNode> convertGraph(MutableGraph<ToscaGraphNode> toscaGraph) throws ServiceException {
        // When the change graph is null or has no nodes, this empty directed graph without self
        // loops is returned.
        MutableGraph<TaskNode> taskGraph = GraphBuilder.directed().allowsSelfLoops(false).build();
        if (toscaGraph != null && !CollectionUtils.isEmpty(toscaGraph.nodes())) {

            Map<ToscaGraphNode, TaskNode> mappings = new HashMap<>();
            LOGGER.warn("convert taskGraph : convert taskNode");
            Map<String, String> verCache = new HashMap<>();
            for (ToscaGraphNode graphNode : toscaGraph.nodes()) {
                // A change node with neither a previous nor a current id has no counterpart in
                // either draft. It is dropped and never enters mappings.
                if (graphNode.getPreNodeId() == null && graphNode.getCurrNodeId() == null) {
                    continue;
                }
                // The same verCache map is passed to every node of this conversion and reaches
                // PlanUtil.loadMetaData through setToscaResInfo.
                TaskNode task = convertNode(graphNode, verCache);
                mappings.put(graphNode, task);
                taskGraph.addNode(task);
            }

            // Edges are added only after every kept node has its TaskNode, so both ends can be
            // looked up in mappings.
            toscaGraph.edges().forEach(edge ->
                    taskGraph.putEdge(mappings.get(edge.nodeU()), mappings.get(edge.nodeV())));

            // Parent and child links run as a separate pass for the same reason: every node they
            // refer to must already be converted.
            mappings.forEach((graphNode, taskNode) -> initChildren(graphNode, mappings));
            LOGGER.warn("convert taskGraph : finished");
        }
        return taskGraph;
    }

    private TaskNode convertNode(ToscaGraphNode graphNode, Map<String, String> verCache) throws ServiceException {
        ToscaNode toscaNode = new ToscaNode();
        // Ids and draft and fulfill nodes must be set first, because setToscaResInfo reads the
        // draft nodes that setToscaImplNode stores.
        setToscaImplNode(toscaNode, graphNode);
        setToscaResInfo(toscaNode, verCache);
        TaskNode taskNode = new NormativeTaskNode(toscaNode);
        // Backfill nodes get a fresh UUID as task id; other nodes keep whatever task id
        // NormativeTaskNode gives them.
        if (ToscaNodeAction.BACKFILL.equals(graphNode.getAction())) {
            taskNode.setTaskId(UUIDUtils.createUuid());
        }
        if (taskInfo.getDryRunAction() != null) {
            taskNode.setDryRunAction(taskInfo.getDryRunAction());
        }
        taskNode.setActionType(getToscaPropertyActionType(graphNode));
        taskNode.setIgnore(graphNode.isIgnore());
        return taskNode;
    }

    private void recoverLastStatus(TaskNode taskNode) {
        ToscaNode toscaNode = taskNode.getToscaNode();
        // Semi tasks take status from the semi fulfill impl, keyed by the node id. Other tasks
        // take it from the previous fulfill impl, keyed by the previous node id. Nothing changes
        // when the matching fulfill node is null.
        if (taskImplContext.isSemiTask() && toscaNode.getSemiFulfillNode() != null) {
            TaskUtil.setLastTaskStatus(taskNode, toscaNode.getNodeId(), taskImplContext.getSemiFulfillImpl());
        } else if (!taskImplContext.isSemiTask() && toscaNode.getPreFulfillNode() != null) {
            TaskUtil.setLastTaskStatus(taskNode, toscaNode.getPreNodeId(), taskImplContext.getPreFulfillImpl());
        }
    }

    private void initChildren(ToscaGraphNode graphNode, Map<ToscaGraphNode, TaskNode> mappings) {
        TaskNode taskNode = mappings.get(graphNode);
        // A node whose parent has no mapping, or has no parent, is left without one.
        Optional<TaskNode> parent = Optional.ofNullable(mappings.get(graphNode.getParent()));
        parent.ifPresent(taskNode::setParent);
        graphNode.getChildren().forEach(child -> taskNode.addChild(mappings.get(child)));
    }

    private void setToscaImplNode(ToscaNode toscaNode, ToscaGraphNode graphNode) {
        toscaNode.setPreNodeId(graphNode.getPreNodeId());
        toscaNode.setCurrNodeId(graphNode.getCurrNodeId());
        // A normal job prefers the current id for the node id, and rollback prefers the previous
        // id. With pre "n1" and curr "n2", the node id is "n2" normally and "n1" on rollback; with
        // curr null, both give "n1". In rollback the flags on the draft lookups are reversed, and
        // the previous fulfill node is looked up by the current id.
        if (!rollback) {
            toscaNode.setNodeId(StringUtils.firstNonEmpty(graphNode.getCurrNodeId(), graphNode.getPreNodeId()));
            toscaNode.setPreDraftNode(taskImplContext.getDraftNode(graphNode.getPreNodeId(), true));
            toscaNode.setPreFulfillNode(taskImplContext.getFulfillNode(graphNode.getPreNodeId(), true));
            toscaNode.setCurrDraftNode(taskImplContext.getDraftNode(graphNode.getCurrNodeId(), false));
            toscaNode.setSemiFulfillNode(taskImplContext.getFulfillNode(toscaNode.getNodeId(), false));
        } else {
            toscaNode.setNodeId(StringUtils.firstNonEmpty(graphNode.getPreNodeId(), graphNode.getCurrNodeId()));
            toscaNode.setPreDraftNode(taskImplContext.getDraftNode(graphNode.getPreNodeId(), false));
            toscaNode.setPreFulfillNode(taskImplContext.getFulfillNode(graphNode.getCurrNodeId(), true));
            toscaNode.setCurrDraftNode(taskImplContext.getDraftNode(graphNode.getCurrNodeId(), true));
            toscaNode.setSemiFulfillNode(taskImplContext.getFulfillNode(toscaNode.getNodeId(), false));
        }
    }

    /**
     * 设置toscaNode的元数据信息
     */
    private void setToscaResInfo(ToscaNode toscaNode, Map<String, String> verCache) throws ServiceException {
        // The current draft comes first, then the previous one, so a node present only on the
        // previous side still gets type, package and metadata. With neither draft, these stay
        // unset.
        NodeInstance draftNode = toscaNode.getCurrDraftNode() != null ? toscaNode.getCurrDraftNode() : toscaNode.getPreDraftNode();
        if (draftNode != null) {
            toscaNode.setNodeType(draftNode.getType());
            toscaNode.setPackageName(draftNode.getPackageName());

            PlanUtil.loadMetaData(toscaNode, draftNode, verCache);
        }
    }

    private TaskActionType getToscaPropertyActionType(ToscaGraphNode graphNode) {
        // Backfill overrides the task's action. Otherwise SYNCHRONIZE, RETRIEVE and WORKFLOW map
        // directly, and any other task action takes the change node's action by name. So each such
        // graph action needs a TaskActionType of the same name, or valueOf throws
        // IllegalArgumentException.
        if (ToscaNodeAction.BACKFILL == graphNode.getAction()) {
            return TaskActionType.BACKFILL;
        }
        TaskActionType actionType;
        switch (taskInfo.getAction()) {
            case SYNCHRONIZE:
                actionType = TaskActionType.SYNC;
                break;
            case RETRIEVE:
                actionType = TaskActionType.READ;
                break;
            case WORKFLOW:
                actionType = TaskActionType.WORKFLOW;
                break;
            default:
                actionType = TaskActionType.valueOf(graphNode.getAction().name());
        }
        return actionType;
    }
}
