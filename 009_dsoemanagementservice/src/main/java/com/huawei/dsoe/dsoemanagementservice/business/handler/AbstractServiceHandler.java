/*
 * Base class for service-level black-box handlers. Unlike the request variant, all three hook
 * stages (pre, post-service and post-request) go through the shared hook helper with the unchanged
 * action parameter. A lazily injected lock operator is exposed to subclasses; this class does not
 * use it itself.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.dsoe.dsoemanagementservice.business.hook.ServiceHookExecuteHelper;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.ActionParameter;
import com.huawei.dsoe.dsoemanagementservice.operator.LockOperator;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;

public abstract class AbstractServiceHandler extends AbstractBlackHandler {
    @Resource
    @Lazy
    protected LockOperator lockOperator;

    @Override
    public void executePreHook(ActionParameter actionParameter) throws ServiceException {
        ServiceHookExecuteHelper.executePreHook(actionParameter);
    }

    @Override
    public void executePostServiceHook(ActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostServiceHook(parameter);
    }

    @Override
    public void executePostRequestHook(ActionParameter parameter) throws ServiceException {
        ServiceHookExecuteHelper.executePostRequestHook(parameter);
    }
}
