/*
 * Contract for one step of a task. execute dispatches on the parameter's job type to doTask,
 * retryTask or rollbackTask, and turns any failure into TASKERROR after handing it to the wrapper
 * methods. The four state getters tell TaskMgr which provision state to set for each result.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.ActionResult;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.model.IActionParameter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

public interface IAction<T extends IActionParameter> {
    default ActionResult execute(T parameter) {
        try {
            // A job type other than NORMAL, RETRY or ROLLBACK throws
            // UnsupportedOperationException, and a null job type makes the switch throw
            // NullPointerException. Both reach the Throwable catch and yield TASKERROR.
            switch (parameter.getJobType()) {
                case NORMAL:{
                    return doTask(parameter);
                }
                case RETRY: {
                    return retryTask(parameter);
                }
                case ROLLBACK: {
                    return rollbackTask(parameter);
                }
                default:{
                    throw new UnsupportedOperationException();
                }
            }
        } catch (ServiceException ex) {
            wrapServiceException(parameter, ex);
            return ActionResult.TASKERROR;
        } catch (Throwable e) {
            wrapUnexpectException(
                parameter,
                new InnerServiceException("management.inner_process.failed", e));
            return ActionResult.TASKERROR;
        }
    }

    ActionResult doTask(T parameter) throws ServiceException;

    ActionResult rollbackTask(T parameter) throws ServiceException;

    ActionResult retryTask(T parameter) throws ServiceException;

    ProvisionStateEnum getEnterState();

    ProvisionStateEnum getSuccessState();

    ProvisionStateEnum getFailedState();

    ProvisionStateEnum getRollbackState();

    void wrapServiceException(T parameter, ServiceException ex);

    void wrapUnexpectException(T parameter, Throwable throwable);
}
