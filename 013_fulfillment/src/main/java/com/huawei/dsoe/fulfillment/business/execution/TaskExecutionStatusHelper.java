/*
 * Keeps the status of each task in step on the TaskNode and in a map the caller owns, keyed by
 * task id. updateNodeStatus sends a callback result down either the failure path (STOP plus the
 * exception text) or the plain path. normalTaskIsSuccess then reads the map, and updateStatusStop
 * turns every entry not yet settled into STOP. dealResponseDataException marks a result as HTTP
 * 500 and keeps any error text already set.
 */
package com.huawei.dsoe.fulfillment.business.execution;

import com.huawei.dsoe.fulfillment.common.template.ExceptionTranslateHelper;
import com.huawei.dsoe.fulfillment.model.TaskNode;
import com.huawei.dsoe.fulfillment.model.TaskResult;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;

/**
 * @ClassName TaskExecutionStatusHelper.java
 * @Description 任务执行回调处理,用于更新任务节点的执行状态
 */
public abstract class TaskExecutionStatusHelper {

    /**
     * Subclasses supply the logger; no method in this class calls it.
     */
    abstract Logger getLogger();

    /**
     * 更新任务状态
     *
     * @param taskNode  当前节点
     * @param status    任务执行状态
     * @param statusMap 存储节点状态的Map
     */
    void updateStatus(TaskNode taskNode, TaskStatus status, Map<String, TaskStatus> statusMap) {
        taskNode.setStatus(status);
        // Keyed by task id, so a later update for the same id replaces the earlier status.
        statusMap.put(taskNode.getTaskId(), status);
    }

    /**
     * 更新任务为失败
     *
     * @param taskNode  当前节点
     * @param taskStatusMap 存储节点状态的Map
     * @param error     异常信息
     */
    void updateStatusFailed(TaskNode taskNode, Map<String, TaskStatus> taskStatusMap, Throwable error) {
        // A failure always maps to STOP; the message is written only when an error exists, so a
        // STOP result with no exception leaves excepMsg unchanged.
        taskNode.setStatus(TaskStatus.STOP);
        if (error != null) {
            taskNode.setExcepMsg(ExceptionTranslateHelper.getErrorInfo(error));
        }
        taskStatusMap.put(taskNode.getTaskId(), TaskStatus.STOP);
    }

    /**
     * 将未结束、未停止且未挂起的任务状态更新为stop状态
     */
    void updateStatusStop(Map<String, TaskStatus> normalStatusMap) {
        Set<Map.Entry<String, TaskStatus>> entrySet = normalStatusMap.entrySet();
        for (Map.Entry<String, TaskStatus> entry : entrySet) {
            // FINISH, STOP and PEND entries are left as they are; every other status becomes STOP.
            if (TaskStatus.FINISH.equals(entry.getValue()) || TaskStatus.STOP.equals(entry.getValue())
                || TaskStatus.PEND.equals(entry.getValue())) {
                continue;
            }
            // Writing through Map.Entry.setValue changes the value in place, so no keys are added
            // or removed while iterating.
            entry.setValue(TaskStatus.STOP);
        }
    }

    /**
     * 更新TaskNode、normalMap的Node的响应码以及状态.
     *
     * @param node          当前节点
     * @param callbackParam 执行回调时信息
     * @param error         错误信息
     */
    void updateNodeStatus(TaskNode node, CallBackParameter callbackParam, Throwable error) {
        TaskStatus handleResult = callbackParam.getHandleResult();
        Map<String, TaskStatus> normalStatusMap = callbackParam.getNormalStatusMap();
        node.setResponseCode(callbackParam.getResponseCode());
        // An exception wins over the handle result: even FINISH with a non-null error is recorded
        // as STOP.
        if (error != null || handleResult == TaskStatus.STOP) {
            updateStatusFailed(node, normalStatusMap, error);
        } else {
            updateStatus(node, handleResult, normalStatusMap);
        }
    }

    /**
     * 判断正常任务是否全部都执行成功
     *
     * @return 是否全部执行成功
     */
    boolean normalTaskIsSuccess(Map<String, TaskStatus> normalStatusMap) {
        // An empty map counts as success, since noneMatch is true when there are no values.
        return normalStatusMap.values().stream().noneMatch(TaskStatus.STOP::equals);
    }

    /**
     * 处理ResponseData 异常
     *
     * @param taskStatus 任务状态实体
     * @param error      异常
     */
    void dealResponseDataException(TaskResult taskStatus, Throwable error) {
        taskStatus.setResultHTTPCode(500);
        // An error text set earlier is kept; only a blank one is replaced with the translated
        // exception.
        if (StringUtils.isBlank(taskStatus.getErrorInfo())) {
            taskStatus.setErrorInfo(ExceptionTranslateHelper.getErrorInfo(error));
        }
    }
}
