/*
 * Labels the create, update and delete kinds of root sub-task with the string each returns from
 * getType. BatchRecoverTaskInfo keeps that string in its subTaskType field.
 */
package com.huawei.dsoe.dsoemanagementservice.batchrecover.enums;

/**
 * 子任务类型
 */
public enum SubTaskTypeEnum {
    /**
     * 新增子任务
     */
    CREATE_ROOT_SUBTASK("createRootSubTask"),
    /**
     * 更新子任务
     */
    UPDATE_ROOT_SUBTASK("updateRootSubTask"),
    /**
     * 删除子任务
     */
    DELETE_ROOT_SUBTASK("deleteRootSubTask");

    private String type;

    SubTaskTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
