/*
 * Builds the TaskResult reported for a finished task message. getTaskStatus first derives a
 * response code from the message's exception text and the graph's nodes, then builds the ImplInfo.
 * Workflow actions get only per-node error texts, and only on failure. Other actions get a
 * fulfillment tree from FulfillResultTreeBuilder in exclusive persist mode. A null message or task
 * info gives a null result.
 */
package com.huawei.dsoe.fulfillment.business;

import com.google.common.graph.MutableGraph;
import com.huawei.dsoe.fulfillment.common.bean.Message;
import com.huawei.dsoe.fulfillment.common.log.LogHelper;
import com.huawei.dsoe.fulfillment.common.util.dryrun.DryRunUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.innermodel.api.ImplInfo;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.dsoe.innermodel.api.TaskInfo;
import com.huawei.dsoe.innermodel.enums.ActionEnum;
import com.huawei.dsoe.innermodel.enums.NodePersistMode;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TaskResultBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger(TaskResultBuilder.class);

    /**
     * Each TaskResultBuilder creates one tree builder when it is constructed.
     */
    private final FulfillResultTreeBuilder fulfillTreeBuilder = new FulfillResultTreeBuilder();

    public TaskResult getTaskStatus(Message message) {
        if (Objects.isNull(message) || Objects.isNull(message.getTaskInfo())) {
            LOGGER.warn("requestData or taskInfo is null. {}", LogHelper.log(message));
            return null;
        }

        boolean dryRun = DryRunUtil.isDryRunNormal(message.getCtrlParam());
        int responseCode = findErrorNode(message);
        // The failure flag comes from the computed response code, not from the task state.
        ImplInfo implInfo = convertImplInfo(message, dryRun, !HttpCode.isSucess(responseCode));
        TaskResult taskStatus = new TaskResult();
        taskStatus.setStatus(message.getTaskState());
        taskStatus.setImplInfo(implInfo);
        taskStatus.setResultHTTPCode(responseCode);
        if (!StringUtils.isBlank(message.getExcepMsg())) {
            taskStatus.setErrorInfo(message.getExcepMsg());
        }
        return taskStatus;
    }

    private ImplInfo convertImplInfo(Message message, boolean dryRun, boolean isFailed) {
        ImplInfo implInfo = new ImplInfo();
        TaskInfo taskInfo = message.getTaskInfo();
        // Ids are copied from the current impl, or from the previous one when there is none; if
        // both are null, the ids stay unset.
        ImplInfo reqImpl = taskInfo.getCurrImplInfo() != null ? taskInfo.getCurrImplInfo() : taskInfo.getPrevImplInfo();
        if (reqImpl != null) {
            implInfo.setId(reqImpl.getId());
            implInfo.setServiceID(reqImpl.getServiceID());
            implInfo.setRootServiceID(reqImpl.getRootServiceID());
        }
        // Workflow results return early, so they never get the fulfillment tree or the exclusive
        // persist mode.
        if (ActionEnum.WORKFLOW.equals(taskInfo.getAction())) {
            copyWorkflowErrorInfo(message, implInfo, isFailed);
            return implInfo;
        }
        ServiceImplExt fulfillImpl = fulfillTreeBuilder.buildFulfillImpl(message, dryRun, isFailed);
        fulfillImpl.setPersistMode(NodePersistMode.EXCLUSIVE);
        implInfo.setFulfillmentImpl(fulfillImpl);
        return implInfo;
    }

    private void copyWorkflowErrorInfo(Message message, ImplInfo implInfo, boolean isFailed) {
        // Nothing is added on success, so a successful workflow leaves the fulfillment impl unset.
        if (!isFailed) {
            return;
        }
        Map<String, Map<String, Object>> nodeInfos = new HashMap<>();
        for (TaskNode taskNode : message.getGraph().nodes()) {
            if (StringUtils.isNotBlank(taskNode.getExcepMsg())) {
                Map<String, Object> nodeInfo = new HashMap<>();
                nodeInfo.put("errorInfo", taskNode.getExcepMsg());
                // Keyed by task id, so a later node with the same task id overwrites an earlier
                // one.
                nodeInfos.put(taskNode.getTaskId(), nodeInfo);
            }
        }

        ServiceImplExt fulfillmentImpl = new ServiceImplExt();
        fulfillmentImpl.setNodeInfos(nodeInfos);
        implInfo.setFulfillmentImpl(fulfillmentImpl);
    }

    /**
     * Returns 200 when nothing failed. A failure returns 4000 when every positive node code is
     * 4000, and 500 otherwise. For example, node codes 4000 and 0 with one failed node give 4000.
     * Codes 4000 and 409 give 500, and a message exception with no node codes gives 500.
     */
    private int findErrorNode(Message message) {
        boolean failed = StringUtils.isNotEmpty(message.getExcepMsg());
        boolean hasCheckError = false;
        boolean hasOtherCode = false;
        MutableGraph<TaskNode> graph = message.getGraph();
        for (TaskNode taskNode : graph.nodes()) {
            // Once failure is found, isFailed is no longer called, but the loop still scans every
            // node for codes.
            if (!failed && isFailed(taskNode)) {
                failed = true;
            }
            // 4000 is the response code of a check error
            if (taskNode.getResponseCode() == 4000) {
                hasCheckError = true;
            } else if (taskNode.getResponseCode() > 0) {
                hasOtherCode = true;
            }
        }
        boolean allNodesIsCheckError = hasCheckError && !hasOtherCode;

        if (failed) {
            return allNodesIsCheckError ? 4000 : 500;
        }
        return 200;
    }

    /**
     * An exception text counts as failure even on an ignored node. A non-success status counts
     * only when the node is not ignored.
     */
    private boolean isFailed(TaskNode taskNode) {
        return StringUtils.isNotBlank(taskNode.getExcepMsg())
                || (!taskNode.isIgnore() && !taskNode.getStatus().isSuccess());
    }
}
