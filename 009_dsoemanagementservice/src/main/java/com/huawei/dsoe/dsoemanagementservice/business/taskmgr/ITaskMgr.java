package com.huawei.dsoe.dsoemanagementservice.business.taskmgr;

import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ITaskContext;

/**
 * 任务管理器
 */
public interface ITaskMgr {
    /**
     * 启动任务，并直到任务结束
     * @param taskContext the task's context
     */
    <T extends IActionParameter> void start(ITaskContext<T> taskContext);
}
