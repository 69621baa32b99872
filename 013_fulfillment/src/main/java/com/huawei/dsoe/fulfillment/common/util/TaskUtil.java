/*
 * Derives a task node's last-run state from the per-node info maps of a ServiceImplExt and
 * classifies node status strings against groups of NodeStatusEnum values. setLastTaskStatus reads
 * the actionType, status and updateTime entries of one node through getNodeInfo and getNodeInfos,
 * which fall back to an empty map, so a missing node or key gives null. It then maps the status to
 * a TaskStatus through isSuccess, isInit and isPending, each a case-insensitive match done by
 * checkStatus. constructActionDesc and refreshUpdateTime work on the TaskNode alone.
 */
package com.huawei.dsoe.fulfillment.common.util;

import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.CREATED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.CREATE_PENDING;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.DELETED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.ROLLBACKED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.ROLLBACKING;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.ROLLBACK_FAILED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.SYNCHRONIZED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.UPDATED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.WAITING_TO_BE_CREATED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.WAITING_TO_BE_DELETED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.WAITING_TO_BE_ROLLBACKED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.WAITING_TO_BE_SYNCHRONIZED;
import static com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum.WAITING_TO_BE_UPDATED;

import com.huawei.dsoe.fulfillment.common.enums.NodeStatusEnum;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class TaskUtil {
    private TaskUtil() {
    }

    /**
     * Returns with no change if any argument is null. A missing actionType or status leaves the
     * node's earlier value in place, but a blank updateTime resets it to 0. Non-numeric updateTime
     * text makes Long.parseLong throw NumberFormatException.
     */
    public static void setLastTaskStatus(TaskNode taskNode, String lastNode, ServiceImplExt lastImpl) {
        if (taskNode == null || lastNode == null || lastImpl == null) {
            return;
        }
        String actionType = getNodeInfo(lastImpl, lastNode, "actionType");
        if(StringUtils.isNotEmpty(actionType)){
            taskNode.setLastActionType(TaskActionType.fromValue(actionType));
        }
        String status = getNodeInfo(lastImpl, lastNode, "status");
        if(StringUtils.isNotBlank(status)){
            // The checks run in order success, init, pending, and anything else becomes STOP,
            // including unknown strings. A ROLLBACKED status gives FINISH because isSuccess is
            // checked first, and WAITING_TO_BE_ROLLBACKED gives INIT.
            taskNode.setLastStatus(isSuccess(status) ? TaskStatus.FINISH
                    : (isInit(status) ? TaskStatus.INIT
                    : (isPending(status) ? TaskStatus.PEND : TaskStatus.STOP
                    )));
        }
        // A null status matches no candidate, so the flag stays as it was; this line only sets it
        // to true and never clears it.
        if(isRollbacked(status)){
            taskNode.setLastRollbacked(true);
        }
        String updateTime = getNodeInfo(lastImpl, lastNode, "updateTime");
        taskNode.setUpdateTime(StringUtils.isNotBlank(updateTime) ? Long.parseLong(updateTime) : 0);
    }

    /**
     * String.valueOf turns non-string values, such as a numeric updateTime, into their text form;
     * null comes back when the node or key is absent.
     */
    private static String getNodeInfo(ServiceImplExt fulfillmentNode, String nodeId, String param) {
        Map<String, Object> nodeInfo = getNodeInfos(fulfillmentNode, nodeId);
        Object statusNode = MapUtils.isEmpty(nodeInfo) ? null : nodeInfo.get(param);
        return Objects.isNull(statusNode) ? null : String.valueOf(statusNode);
    }

    /**
     * Never returns null, so callers can index the result directly; fulfillmentNode itself must
     * not be null.
     */
    private static Map<String, Object> getNodeInfos(ServiceImplExt fulfillmentNode, String nodeId) {
        Map<String, Map<String, Object>> nodeInfos = fulfillmentNode.getNodeInfos();
        if (MapUtils.isEmpty(nodeInfos)) {
            return Collections.emptyMap();
        }
        Map<String, Object> nodeInfo = nodeInfos.get(nodeId);
        return Objects.nonNull(nodeInfo) ? nodeInfo : Collections.emptyMap();
    }

    public static boolean isSuccess(String status) {
        return checkStatus(status, CREATED, UPDATED, DELETED, SYNCHRONIZED, ROLLBACKED);
    }

    public static boolean isInit(String status) {
        return checkStatus(status, WAITING_TO_BE_CREATED, WAITING_TO_BE_UPDATED, WAITING_TO_BE_DELETED, WAITING_TO_BE_SYNCHRONIZED,
                WAITING_TO_BE_ROLLBACKED);
    }

    public static boolean isRollbacked(String status) {
        return checkStatus(status, WAITING_TO_BE_ROLLBACKED, ROLLBACKING, ROLLBACK_FAILED, ROLLBACKED);
    }

    public static boolean isPending(String status) {
        return checkStatus(status, CREATE_PENDING);
    }

    /**
     * A null status matches nothing because equalsIgnoreCase(null) is false, and an empty
     * candidate list also gives false.
     */
    private static boolean checkStatus(String status, NodeStatusEnum... candidates) {
        return Arrays.stream(candidates).anyMatch(candidate -> candidate.getValue().equalsIgnoreCase(status));
    }

    /**
     * Joins action names with '|' and drops the trailing separator, e.g. ["a","b"] gives "a|b". An
     * empty list gives null rather than an empty string; getActionNames() must not return null.
     */
    public static String constructActionDesc(TaskNode taskNode) {
        StringBuffer stringBuffer = new StringBuffer();
        for (String actionName : taskNode.getActionNames()) {
            stringBuffer.append(actionName).append('|');
        }
        String actionDesc = null;
        if (stringBuffer.length() > 0) {
            actionDesc = stringBuffer.substring(0, stringBuffer.length() - 1);
        }
        return actionDesc;
    }

    /**
     * An unset time (zero or negative) always takes the new value. Otherwise only CREATE, UPDATE
     * and DELETE actions overwrite it, and other action types keep the existing time.
     */
    public static void refreshUpdateTime(TaskNode taskNode, long updateTime) {
        if (taskNode.getUpdateTime() <= 0) {
            taskNode.setUpdateTime(updateTime);
        } else {
            TaskActionType actionType = taskNode.getActionType();
            if (actionType == TaskActionType.CREATE || actionType == TaskActionType.UPDATE || actionType == TaskActionType.DELETE) {
                taskNode.setUpdateTime(updateTime);
            }
        }
    }
}
