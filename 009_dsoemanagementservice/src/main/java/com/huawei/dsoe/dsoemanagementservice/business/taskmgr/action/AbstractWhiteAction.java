/*
 * Fixes the shared action base to BatchWhiteActionParameter for white-list actions. Errors are
 * written to the batch's root parameter, not to the batch parameter itself, so failures land on
 * the root's error info.
 */
package com.huawei.dsoe.dsoemanagementservice.business.taskmgr.action;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.cbb.exception.InnerServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.BatchWhiteActionParameter;
import com.huawei.dsoe.dsoemanagementservice.business.taskmgr.util.ErrorInfoWriter;
import com.huawei.dsoe.dsoemanagementservice.common.enums.ProvisionStateEnum;

/**
 * 白名单Action抽象类.
 */
public abstract class AbstractWhiteAction extends AbstractBaseAction<BatchWhiteActionParameter> {
    public AbstractWhiteAction(
        ProvisionStateEnum enterState,
        ProvisionStateEnum successState,
        ProvisionStateEnum failedState,
        ProvisionStateEnum rollbackState) {
        super(enterState, successState, failedState, rollbackState);
    }

    @Override
    public void wrapServiceException(BatchWhiteActionParameter parameter, ServiceException ex) {
        ErrorInfoWriter.writeExceptionToErrorInfo(parameter.getRootParameter(), ex);
    }

    @Override
    public void wrapUnexpectException(BatchWhiteActionParameter parameter, Throwable throwable) {
        // A non-service throwable is first wrapped as an inner-process failure, the same way the
        // black-list base handles it.
        ErrorInfoWriter.writeExceptionToErrorInfo(
            parameter.getRootParameter(),
            new InnerServiceException("management.inner_process.failed", throwable));
    }
}
