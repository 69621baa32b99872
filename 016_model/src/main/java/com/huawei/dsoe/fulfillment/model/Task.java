/*
 * Holds the mutable execution state of one fulfillment task through plain getters and setters with
 * no logic between them. Status starts at INIT and the dry-run map starts as an empty map. Every
 * other reference field is null until set, and every primitive is zero or false. The current
 * action, status and rollback flag each have a separate "last" copy, and that copy changes only
 * through its own setter.
 */
package com.huawei.dsoe.fulfillment.model;

import com.google.common.collect.Maps;
import com.huawei.dsoe.fulfillment.model.enums.DryrunEnum;
import com.huawei.dsoe.fulfillment.model.enums.TaskActionType;
import com.huawei.dsoe.fulfillment.model.enums.TaskStatus;

import java.util.Map;

/**
 * 任务基类
 *
 */
public class Task {
    /**
     * taskId
     */
    private String taskId;
    /**
     * 任务状态
     */
    private TaskStatus status = TaskStatus.INIT;

    /**
     * outputData
     */
    private Map<?, ?> outputData;

    /**
     * keyId
     */
    private String keyId;

    /**
     * dryrun标记
     */
    private Map<String, DryrunEnum> dryRunMap = Maps.newHashMap();

    /**
     * 对端数据是否降级
     */
    private boolean lowerData;

    /**
     * http响应码
     */
    private int responseCode;

    /**
     * 是否完成回滚标记
     */
    private boolean rollbacked;

    /**
     * 执行的动作
     */
    private TaskActionType actionType;

    /**
     * 上一个完成的动作
     */
    private TaskActionType lastActionType;

    /**
     * 上一个任务节点状态
     */
    private TaskStatus lastStatus;

    /**
     * 上一次是否回滚完成
     */
    private boolean lastRollbacked;

    /**
     * 更新时间
     */
    private long updateTime;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Replaces the initial INIT status; passing null leaves getStatus returning null.
     */
    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    /**
     * Keeps the caller's map reference as given, so later changes the caller makes to that map are
     * visible through getOutputData.
     */
    public void setOutputData(Map<?, ?> outputData) {
        this.outputData = outputData;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    /**
     * Replaces the default empty map rather than merging into it; passing null makes getDryRunMap
     * return null.
     */
    public void setDryRunMap(Map<String, DryrunEnum> dryRunMap) {
        this.dryRunMap = dryRunMap;
    }

    public void setLowerData(boolean lowerData) {
        this.lowerData = lowerData;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setRollbacked(boolean rollbacked) {
        this.rollbacked = rollbacked;
    }

    public void setActionType(TaskActionType actionType) {
        this.actionType = actionType;
    }

    public void setLastActionType(TaskActionType lastActionType) {
        this.lastActionType = lastActionType;
    }

    /**
     * The "last" fields are never derived from the current ones here; a caller must set
     * lastActionType, lastStatus and lastRollbacked explicitly to record a previous step.
     */
    public void setLastStatus(TaskStatus lastStatus) {
        this.lastStatus = lastStatus;
    }

    public void setLastRollbacked(boolean lastRollbacked) {
        this.lastRollbacked = lastRollbacked;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getTaskId() {
        return taskId;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public Map<?, ?> getOutputData() {
        return outputData;
    }

    public String getKeyId() {
        return keyId;
    }

    /**
     * Returns the live map, so entries a caller puts into it are stored on this task.
     */
    public Map<String, DryrunEnum> getDryRunMap() {
        return dryRunMap;
    }

    public boolean isLowerData() {
        return lowerData;
    }

    /**
     * Reads 0 until a response code is set.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public boolean isRollbacked() {
        return rollbacked;
    }

    public TaskActionType getActionType() {
        return actionType;
    }

    public TaskActionType getLastActionType() {
        return lastActionType;
    }

    public TaskStatus getLastStatus() {
        return lastStatus;
    }

    public boolean isLastRollbacked() {
        return lastRollbacked;
    }

    /**
     * Reads 0 until set; no unit or clock is fixed by this class.
     */
    public long getUpdateTime() {
        return updateTime;
    }
}
