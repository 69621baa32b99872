/*
 * Decides the HTTP code and progress info of one member service's ImplResult. A successful total
 * result is copied straight through. Otherwise the code reads the "status" values from the
 * member's node infos. It then picks SUCCEED, FAILED or NON_EXECUTE through a delete shortcut, or
 * else through separate rules for rollback and forward jobs. FAILED then takes 4000 or 500 from
 * the nodes' "responseCode" values.
 */
package com.huawei.dsoe.dsoemanagementservice.adaptor.fulfillment.convertor;

import com.huawei.dsoe.dsoemanagementservice.business.statemgr.WhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ActionType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.JobType;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;
import com.huawei.dsoe.dsoemanagementservice.common.enums.RequestProgressInfoEnum;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.dsoe.innermodel.api.ImplResult;
import com.huawei.dsoe.innermodel.api.ServiceImplExt;
import com.huawei.netmatrix.unicbb.exception.constants.HttpCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public final class MemberResultUtil {
    private MemberResultUtil() {}

    public static void inferMemberState(WhiteActionParameter parameter, ImplResult totalResult, JobType jobType) {
        ImplResult memberResult = parameter.getImplResult();
        // When the total counts as success, the member inherits the total's code and node statuses
        // are never read.
        if (HttpCode.isSucess(totalResult.getResultHTTPCode())) {
            memberResult.setResultHTTPCode(totalResult.getResultHTTPCode());
            memberResult.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
            return;
        }
        // Relies on the member result having an ImplInfo with a fulfillment impl.
        ServiceImplExt memberImpl = memberResult.getImplInfo().getFulfillmentImpl();

        // Only nodes whose info holds a "status" entry appear here, so statusList can be shorter
        // than the member's node count, or empty.
        Map<String, String> nodeStatusMap = getNodeInfoMap(memberImpl, "status");
        List<String> statusList = new ArrayList<>(nodeStatusMap.values());

        ResultStatus resultStatus;
        // A member with no nodes left after a terminating delete, or after a rolled-back create,
        // counts as succeeded whatever the statuses say.
        if (isDeleteSuccess(parameter, jobType)) {
            resultStatus = ResultStatus.SUCCEED;
        } else {
            resultStatus = jobType == JobType.ROLLBACK ? inferRollbackStatus(statusList, parameter) :
                    inferActionStatus(statusList, parameter);
        }

        switch (resultStatus) {
            case FAILED:
                memberResult.setResultHTTPCode(inferErrorCode(memberImpl));
                memberResult.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
                break;
            case NON_EXECUTE:
                // A member that never ran is reported with 500 and NON_EXECUTE progress info.
                memberResult.setResultHTTPCode(500);
                memberResult.setProgressInfo(RequestProgressInfoEnum.NON_EXECUTE.getName());
                break;
            default:
                memberResult.setResultHTTPCode(200);
                memberResult.setProgressInfo(RequestProgressInfoEnum.FINISHED.getName());
                break;
        }
    }

    /**
     * 根据ActionType推断正向流程的状态，规则如下：
     * 1. 所有NODE都没有状态信息且不是创建操作时，以成功处理
     * 2. 有一个或多个节点为失败，则任务总请求失败
     * 3. 没有失败节点，但有一个或多个节点以WaitingToBe开头，则任务总请求为未开始
     * 4. 其余情况以成功处理
     */
    private static ResultStatus inferActionStatus(List<String> statusList, WhiteActionParameter parameter) {
        if (CollectionUtils.isEmpty(statusList) && !isAction(parameter, ActionType.CREATE)) {
            return ResultStatus.SUCCEED;
        }

        boolean unExecute = false;
        // The first status ending in "Failed" wins at once, whatever its position. For ["Active",
        // "WaitingToBeCreated"] nothing fails, so the result is NON_EXECUTE.
        for (String status : statusList) {
            if (isNodeFailed(status)) {
                return ResultStatus.FAILED;
            }
            if (isNodeNotExecute(status)) {
                unExecute = true;
            }

        }
        return unExecute ? ResultStatus.NON_EXECUTE : ResultStatus.SUCCEED;
    }

    /**
     * 根据ActionType推断补偿流程的状态，规则如下：
     * 1. 所有NODE都没有状态信息且不是删除操作时，以成功处理
     * 2. 只统计包含Rollback的节点状态，有一个为失败或以WaitingToBe开头，则任务总请求失败
     * 3. 没有包含Rollback的节点状态时，任务总请求为未开始
     * 4. 其余情况以成功处理
     */
    private static ResultStatus inferRollbackStatus(List<String> statusList, WhiteActionParameter parameter) {
        if (CollectionUtils.isEmpty(statusList) && !isAction(parameter, ActionType.DELETE)) {
            return ResultStatus.SUCCEED;
        }

        // The member counts as not run until at least one status containing "Rollback" is seen.
        // With an empty list on a DELETE action the loop never runs, which gives NON_EXECUTE. With
        // ["Active"] the result is also NON_EXECUTE.
        boolean unExecute = true;
        for (String status : statusList) {
            if (!isNodeRollback(status)) {
                continue;
            }
            unExecute = false;
            // Once a rollback status is seen, a value such as "RollbackFailed" or one starting
            // with "WaitingToBe" fails the member at once.
            if (isNodeFailed(status) || isNodeNotExecute(status)) {
                return ResultStatus.FAILED;
            }

        }
        return unExecute ? ResultStatus.NON_EXECUTE : ResultStatus.SUCCEED;
    }

    /**
     * 根据Node的响应码推断是否为检查失败，所有Node的响应码均为检查失败时返回检查失败，否则返回500
     */
    private static int inferErrorCode(ServiceImplExt memberImpl) {
        Map<String, String> responseCodes = getNodeInfoMap(memberImpl, "responseCode");
        if (MapUtils.isEmpty(responseCodes)) {
            return 500;
        }

        String checkFailedCode = String.valueOf(4000);
        // Every node code must equal "4000", and values were turned into strings by
        // String.valueOf, so an Integer 4000 matches. {"n1":"4000","n2":"500"} gives 500.
        boolean checkError = responseCodes.values().stream().allMatch(code -> checkFailedCode.equals(code));
        return checkError ? 4000 : 500;
    }

    private static Map<String, String> getNodeInfoMap(ServiceImplExt memberImpl, String key) {
        if (MapUtils.isEmpty(memberImpl.getNodeInfos())) {
            return Collections.emptyMap();
        }

        Map<String, String> nodeInfoMap = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : memberImpl.getNodeInfos().entrySet()) {
            Map<String, Object> nodeInfos = entry.getValue();
            // Nodes with a null info map, or without the key, are skipped rather than mapped to
            // "null".
            Object nodeInfo = nodeInfos != null ? nodeInfos.get(key) : null;
            if (nodeInfo != null) {
                nodeInfoMap.put(entry.getKey(), String.valueOf(nodeInfo));
            }
        }
        return nodeInfoMap;
    }

    private static boolean isNodeFailed(String status) {
        return StringUtils.endsWith(status, "Failed");
    }

    private static boolean isNodeNotExecute(String status) {
        return StringUtils.startsWith(status, "WaitingToBe");
    }

    private static boolean isNodeRollback(String status) {
        return StringUtils.contains(status, "Rollback");
    }

    private static boolean isDeleteSuccess(WhiteActionParameter parameter, JobType jobType) {
        RequestInfo requestInfo = parameter.getRequestInfo();
        // Action type and intended provision state are compared case-insensitively.
        boolean isNormalDelete =
                ActionType.DELETE.getName().equalsIgnoreCase(requestInfo.getActionType()) && ProvisionStateEnum.TERMINATED.
                        getName().equalsIgnoreCase(requestInfo.getIntentProvisonState());
        boolean isCreateRollback =
                ActionType.CREATE.getName().equalsIgnoreCase(requestInfo.getActionType()) && jobType == JobType.ROLLBACK;
        ServiceImplExt memberImpl = parameter.getImplResult().getImplInfo().getFulfillmentImpl();
        // The node map was emptied and refilled by pickMemberNodes, so empty here means this
        // member claimed no nodes from the total.
        return MapUtils.isEmpty(memberImpl.getNodes()) && (isNormalDelete || isCreateRollback);
    }

    private static boolean isAction(WhiteActionParameter parameter, ActionType actionType) {
        RequestInfo requestInfo = parameter.getRequestInfo();
        return actionType.getName().equalsIgnoreCase(requestInfo.getActionType());
    }
}
