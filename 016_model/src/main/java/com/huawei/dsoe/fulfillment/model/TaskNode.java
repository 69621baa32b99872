/*
 * Abstract graph node of a task plan that extends the task state with tree links (children,
 * parent, group), action names and a ToscaNode. Resource name, package, node id, node type and
 * property maps are all read through that ToscaNode. The inherited action type chooses which draft
 * supplies properties. The job type and dry-run action choose which NodeInstance snapshot counts
 * as the last fulfilled one.
 */
package com.huawei.dsoe.fulfillment.model;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.implementation.NodeInstance;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.enums.DryRunAction;
import com.huawei.netmatrix.unicbb.util.json.JsonUtil;

import lombok.Getter;
import lombok.Setter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Lombok generates a getter and setter for each field here except children, which is final and so
 * gets only a getter returning the live list.
 */
@Getter
@Setter
public abstract class TaskNode extends Task {

    /**
     * 执行的动作符
     */
    private List<String> actionNames = new ArrayList<>();

    /**
     * 当前正在执行的动作
     */
    private String curActionName;

    /**
     * 子图ID
     */
    private String taskGraphId;

    /**
     * 是否忽略节点
     */
    private boolean ignore;

    /**
     * 被忽略节点的节点Id
     */
    private String ignoredNodeId;

    /**
     * 子任务图孩子任务节点
     */
    private final List<TaskNode> children = new ArrayList<>();

    /**
     * 父任务节点
     */
    private TaskNode parent;

    /**
     * 任务组
     */
    private TaskNode group;

    /**
     * ImplExt上下文
     */
    private ServiceImplExt context;

    /**
     * 依赖
     */
    private Set<String> childResource = new HashSet<>();

    /**
     * tosca节点
     */
    private ToscaNode toscaNode = new ToscaNode();

    /**
     * 当前执行节点变化的属性
     */
    private List<String> changedProperties = new ArrayList<>();

    /**
     * 是否post-process阶段变化属性
     */
    private boolean postProcChangedProps;

    /**
     * 拓扑层级
     */
    private int level = -1;

    /**
     * 异常描述
     */
    private String excepMsg;

    /**
     * 暂存异常
     */
    private ServiceException tempException;

    /**
     * 任务类型
     */
    private TaskJobType jobType;

    /**
     * 执行类型
     */
    private DryRunAction dryRunAction;

    /**
     * Keeps the default empty ToscaNode, so resource lookups work, but taskId stays null.
     */
    public TaskNode() {
    }

    /**
     * A null argument is replaced by an empty ToscaNode. The task id is copied once from the node
     * id, so a later change to the ToscaNode's id does not change taskId.
     */
    public TaskNode(ToscaNode toscaNode) {
        this.toscaNode = (toscaNode != null) ? toscaNode : new ToscaNode();
        this.setTaskId(this.toscaNode.getNodeId());
    }

    public String getResourceName() {
        return this.toscaNode.getResourceName();
    }

    public String getResourcePackage() {
        return this.toscaNode.getResourcePackage();
    }

    /**
     * Joins package and name with a colon, for example package "net" and name "vpc1" give
     * "net:vpc1"; a missing part prints as "null".
     */
    public String getResourceInfo() {
        return this.toscaNode.getResourcePackage() + ":" + this.toscaNode.getResourceName();
    }

    /**
     * DELETE reads the pre-change draft's properties (usePreProperty true); any other action,
     * including a null one, reads the current draft. A null toscaNode yields null instead of a
     * map.
     */
    public Map<String, Object> getPropertyMap() {
        return Optional.ofNullable(toscaNode)
                .map(tn -> tn.getPropertyMap(this.getActionType() == TaskActionType.DELETE)).orElse(null);
    }

    /**
     * 添加孩子
     * @param child 孩子节点
     */
    public void addChild(TaskNode child) {

        // The check uses equals, which the classes shown here inherit from Object, so it skips
        // only the same instance. It does not set the child's parent.
        if (!children.contains(child)) {
            children.add(child);
        }
    }

    @Override
    public String toString() {

        final String pattern =
                "TaskNode[taskId={0}, requestId={1}, actionNames={2}, curActionName={3}, "
                        + "actionType={4}, resourceName={5}, ignore={6}, dryRun={7}, lastAction={8}, "
                        + "lastStatus={9}]";

        // actionNames is serialized to JSON so the whole list appears in one placeholder; boolean
        // and enum values print through MessageFormat's default formatting.
        return MessageFormat.format(pattern, this.getTaskId(), this.taskGraphId, JsonUtil.toJson(this.actionNames),
                this.curActionName, this.getActionType(), this.getResourceName(), this.isIgnore(), this.dryRunAction,
                this.getLastActionType(), this.getLastStatus());
    }

    /**
     * Only the BACKFILL action counts as reprocessing.
     */
    public boolean isReprocessing() {
        return TaskActionType.BACKFILL == this.getActionType();
    }

    public String getNodeType() {
        return toscaNode.getNodeType();
    }

    public String getNodeId() {
        return toscaNode.getNodeId();
    }

    /**
     * A NORMAL job whose dry-run action is anything but COMMIT, including null, gets the
     * pre-fulfill snapshot. A NORMAL job in COMMIT gets the semi-fulfill snapshot, and so does any
     * other job type whatever its dry-run action.
     */
    public NodeInstance getLastFulfillNode() {
        return TaskJobType.NORMAL == this.jobType && DryRunAction.COMMIT != this.dryRunAction
                ? toscaNode.getPreFulfillNode() : toscaNode.getSemiFulfillNode();
    }
}
