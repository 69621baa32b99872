/*
 * Fixes the shared action base to ActionParameter for the black-list actions and routes both kinds
 * of failure into the parameter's own error info through ErrorInfoWriter.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

/**
 * 黑名单Action抽象类.
 */
public abstract class AbstractAction extends AbstractBaseAction<ActionParameter> {
    /**
     * The four states are the ones TaskMgr assigns after a begin, success, failure or
     * rollback-success result.
     */
    public AbstractAction(
        ProvisionStateEnum enterState,
        ProvisionStateEnum successState,
        ProvisionStateEnum failedState,
        ProvisionStateEnum rollbackState) {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public void wrapServiceException(ActionParameter parameter, ServiceException ex) {
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter, ex);
    }

    @Override
    public void wrapUnexpectException(ActionParameter parameter, Throwable throwable) {
        // A non-service throwable is wrapped as an inner-process failure before it is written.
        ErrorInfoWriter.writeExceptionToErrorInfo(
            parameter,
            new InnerServiceException("management.inner_process.failed", throwable));
    }
}
