/*
 * Carries one work-order task through fulfillment: the task info inherited from RequestData, the
 * task graph, control parameters derived once at construction, and an optional context transfer
 * and attribute processor set later. The constructor turns TaskInfo into an immutable
 * MessageCtrlParam. recoveryThreadContext has no effect until setContextTransfer has been called,
 * because recovery is skipped while no transfer is set.
 */
package com.huawei.dsoe.fulfillment.common.bean;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.tosca.framework.TaskNodeAttributeProcessor;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.innermodel.enums.DryRunAction;

import java.util.HashMap;
import java.util.Map;

/**
 * 工单任务相关信息实体类
 *
 */
public class Message extends RequestData {
    /**
     * 任务控制参数
     */
    private final MessageCtrlParam ctrlParam;
    /**
     * 任务图
     */
    private final MutableGraph<TaskNode> graph;

    /**
     * 对象传递信息
     */
    private ThreadContextTransfer contextTransfer;

    /**
     * tosca属性处理器
     */
    private TaskNodeAttributeProcessor attributeProcessor;


    public Message(TaskInfo taskInfo, TaskJobType taskJobType, MutableGraph<TaskNode> graph) {
        super(taskInfo);
        this.graph = graph;
        // Defaults used when taskInfo is null: no dry-run action, provisioning of lower services
        // switched on, and no request headers (null rather than an empty map).
        DryRunAction dryRunAction = null;
        boolean provision = true;
        Map<String, String> reqHeaders = null;
        if (taskInfo != null) {
            dryRunAction = taskInfo.getDryRunAction();
            provision = taskInfo.isProvisionLowerService();
            // A present TaskInfo with no headers yields an empty map, so the control parameters'
            // headers are non-null whenever taskInfo is.
            reqHeaders = taskInfo.getReqHeader() == null ? new HashMap<>() : taskInfo.getReqHeader();
        }
        this.ctrlParam = new MessageCtrlParam(taskJobType, dryRunAction, provision, reqHeaders);
    }

    public ActionEnum getActionType() {
        return taskInfo.getAction();
    }

    public TaskJobType getJobType() {
        return ctrlParam.getJobType();
    }

    /**
     * Restores the captured thread context on the calling thread, and does nothing until a
     * transfer has been set.
     */
    public void recoveryThreadContext() {
        if (contextTransfer != null) {
            contextTransfer.recoverContext();
        }
    }

    public MessageCtrlParam getCtrlParam() {
        return ctrlParam;
    }

    public MutableGraph<TaskNode> getGraph() {
        return graph;
    }

    public ThreadContextTransfer getContextTransfer() {
        return contextTransfer;
    }

    public TaskNodeAttributeProcessor getAttributeProcessor() {
        return attributeProcessor;
    }

    public void setContextTransfer(ThreadContextTransfer contextTransfer) {
        this.contextTransfer = contextTransfer;
    }

    public void setAttributeProcessor(TaskNodeAttributeProcessor attributeProcessor) {
        this.attributeProcessor = attributeProcessor;
    }
}
