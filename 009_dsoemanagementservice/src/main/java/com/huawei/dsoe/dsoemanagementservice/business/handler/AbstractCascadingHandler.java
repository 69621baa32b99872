/*
 * Base class for cascading handlers. process counts the request as a long-running task, lets the
 * subclass perform the action, and returns the current service id and the batch request id as the
 * response. When the thread's HTTP context is a top-level one, the response status is set to 202.
 */
package com.huawei.dsoe.dsoemanagementservice.business.handler;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.statemgr.CascadingActionParameter;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.sharedref.SubOperationHttpContext;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

public abstract class AbstractCascadingHandler {
    public CUDRspID process(CascadingActionParameter actionParameter) throws ServiceException {
        // On a ServiceException the task count is decremented before the exception is rethrown; on
        // success it stays incremented here.
        try {
            LongRunningTaskCounter.getInstance().addTask();
            processAction(actionParameter);
            return constructCUDRspID(actionParameter.getDataParameter().getCurrService().getId(),
                actionParameter.getBatchRequestInfo().getId());
        } catch (ServiceException exception) {
            LongRunningTaskCounter.getInstance().endTask();
            throw exception;
        }
    }

    protected abstract void processAction(CascadingActionParameter actionParameter) throws ServiceException;

    private CUDRspID constructCUDRspID(String serviceId, String requestId) {
        CUDRspID rspID = new CUDRspID();
        rspID.setServiceID(serviceId);
        rspID.setRequestID(requestId);
        HttpContext httpContext = HttpContextThreadLocalUtil.getGlobalHttpContext();
        // Sub-operation contexts are skipped, so only the outer request's status changes.
        if (httpContext != null && !(httpContext instanceof SubOperationHttpContext)) {
            // 202 Accepted
            httpContext.setResponseStatus(202);
        }
        return rspID;
    }
}
