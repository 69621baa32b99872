/*
 * Pairs an action parameter type with the action group that handles it.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model;

import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action.IActionGroup;

public interface ITaskContext<T extends IActionParameter> {
    T getActionParameter();

    IActionGroup<T> getActionGroup();
}
