/*
 * Lookup table from TaskType to the action for one parameter type, with registration of further
 * actions.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.TaskType;

public interface IActionGroup<T extends IActionParameter> {
    IAction<T> getAction(TaskType taskType);

    void registerAction(TaskType taskType, IAction<T> action);
}
