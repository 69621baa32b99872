/*
 * Turns one task-graph node into the two parts of a fulfillment result. One part is a NodeInstance
 * holding the TOSCA node's type and package, the task's property map and the current draft node's
 * attributes. The other is a nodeInfo map holding the error text, the reported action, a status
 * string, resource fields, the update time and the response code. buildNodeInfo first maps the
 * task's action through getActionType, which swaps create and delete for rollback jobs, and
 * getNodeStatus then picks the status from that mapped action. logFailedTaskInfo reads a nodeInfo
 * map built this way, and subclasses supply the logger.
 */
package com.huawei.dsoe.fulfillment.business;

import com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum;
import com.huawei.dsoe.fulfillment.common.util.TaskUtil;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.ToscaNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskJobType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.fulfillment.respkg.util.NameAndVerUtil;
import com.huawei.dsoe.implementation.NodeInstance;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

public abstract class AbstractTaskResultBuilder {

    /**
     * Warns only for non-ignored tasks whose info map has an errorInfo key, which buildNodeInfo
     * adds only when the task has an exception message.
     */
    void logFailedTaskInfo(TaskNode item, Map<String, Object> taskNode) {
        if (item.isIgnore() || !taskNode.containsKey("errorInfo")) {
            return;
        }
        ToscaNode toscaNode = item.getToscaNode();
        // The guard skips building the long argument list, including the constructActionDesc call,
        // when warnings are disabled.
        if (getLogger().isWarnEnabled()) {
            getLogger().warn("NodeReportResult. " +
                            "taskId: {}, requestId: {}, type: {}, actionType: {}, status: {}, errorInfo: {}, ignore: {}, actionDesc: {}, " +
                            "res_type: {}, res_package: {}, packageName: {}",
                    item.getTaskId(), item.getTaskGraphId(), item.getNodeType(), item.getActionType().getValue(),
                    taskNode.get("status"), item.getExcepMsg(), item.isIgnore(), TaskUtil.constructActionDesc(item),
                    item.getResourceName(), item.getResourcePackage(), Objects.isNull(toscaNode) ? null : toscaNode.getPackageName());
        }
    }

    /**
     * With no TOSCA node, an empty NodeInstance is still returned, so the caller keeps a slot for
     * the task.
     */
    NodeInstance convertItemJsonNode(TaskNode item) {
        NodeInstance fulfillNode = new NodeInstance();
        ToscaNode toscaNode = item.getToscaNode();
        if (Objects.isNull(toscaNode)) {
            getLogger().warn("toscaNode is null.");
            return fulfillNode;
        }
        fulfillNode.setType(toscaNode.getNodeType());
        fulfillNode.setPackageName(toscaNode.getPackageName());
        // Optional.of requires a non-null item; map skips setProperties when the task has no
        // property map.
        Optional.of(item).map(TaskNode::getPropertyMap)
                .ifPresent(fulfillNode::setProperties);
        //将编排时的属性也设置给工程
        if (toscaNode.getCurrDraftNode() != null) {
            fulfillNode.setAttributes(toscaNode.getCurrDraftNode().getAttributes());
        }
        return fulfillNode;
    }

    /**
     * 组装nodeInfo信息
     */
    Map<String, Object> buildNodeInfo(TaskNode item, TaskJobType jobType) {
        // computeIfAbsent stores nothing when its function returns null, so the errorInfo,
        // actionType and status keys appear only when their values are non-null.
        Map<String, Object> nodeInfo = new HashMap<>();
        //添加错误信息
        nodeInfo.computeIfAbsent("errorInfo", exp -> item.getExcepMsg());
        //获取actionType.
        TaskActionType originalAction = getActionType(item.getActionType(), jobType);
        //当actionType为Hold时，actionType字段返回空.
        String actionType = TaskActionType.HOLD.equals(originalAction) ? null
                : originalAction.getValue();
        // A HOLD action gives a null value here, so the actionType key is left out entirely.
        nodeInfo.computeIfAbsent("actionType", type -> actionType);
        // The status follows the rollback-swapped action: a CREATE task in a ROLLBACK job is
        // judged by getDeleteStatus.
        nodeInfo.computeIfAbsent("status", status -> getNodeStatus(item, originalAction));
        //纳管节点处理。
        if (!StringUtils.isEmpty(item.getResourcePackage()) && !StringUtils.isEmpty(item.getResourceName())) {
            nodeInfo.put("resource_type", item.getResourceName());
            nodeInfo.put("resource_package", NameAndVerUtil.getName(item.getResourcePackage()));
            nodeInfo.put("resource_version", NameAndVerUtil.getVersion(item.getResourcePackage()));
        }
        //只要操作是provision类型就添加此字段
        if (item.getActionType() != null && item.getActionType().isProvision()) {
            nodeInfo.put("updateTime", item.getUpdateTime());
        }
        // Only a positive response code is reported; zero or a negative value leaves the key out.
        if (item.getResponseCode() > 0) {
            //资源纳管回写responseCode.
            nodeInfo.put("responseCode", item.getResponseCode());
        }
        return nodeInfo;
    }

    /**
     * Outside ROLLBACK jobs, and for any action other than CREATE or DELETE, the action comes back
     * unchanged.
     */
    private TaskActionType getActionType(TaskActionType actionType, TaskJobType jobType) {
        //回滚时创建与删除互换
        if (TaskJobType.ROLLBACK.equals(jobType)) {
            if (TaskActionType.CREATE.equals(actionType)) {
                return TaskActionType.DELETE;
            } else if (TaskActionType.DELETE.equals(actionType)) {
                return TaskActionType.CREATE;
            }
        }
        return actionType;
    }

    /**
     * A rolled-back task always takes the rollback status, whatever its action; excepFlag is true
     * when the exception message is non-blank.
     */
    private String getNodeStatus(TaskNode item, TaskActionType originalAction) {
        boolean excepFlag = StringUtils.isNotBlank(item.getExcepMsg());
        TaskStatus status = item.getStatus();
        if (item.isRollbacked()) {
            return NodeStatusEnum.getRollbackStatus(status, excepFlag).getValue();
        }
        switch (originalAction) {
            case CREATE:
            case REPAIR:
                return NodeStatusEnum.getCreateAndRepairStatus(status, excepFlag).getValue();
            case UPDATE:
                return NodeStatusEnum.getUpdateStatus(status, excepFlag).getValue();
            case DELETE:
                return NodeStatusEnum.getDeleteStatus(status, excepFlag).getValue();
            case SYNC:
                return NodeStatusEnum.getSyncStatus(status, excepFlag).getValue();
            // Actions with no case here, HOLD among them, give a null status, so buildNodeInfo
            // leaves the status key out.
            default:
                return null;
        }
    }


    /**
     * Supplies the logger used by both the warning and the failure log in this class.
     */
    abstract Logger getLogger();
}
