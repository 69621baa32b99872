package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model;

/**
 * 动作的结果
 *
 */
public enum ActionResult {
    /** 开始执行 */
    TASKBEGIN,

    /** 执行成功 */
    TASKSUCCESS,

    /** 执行失败 */
    TASKERROR;
}
