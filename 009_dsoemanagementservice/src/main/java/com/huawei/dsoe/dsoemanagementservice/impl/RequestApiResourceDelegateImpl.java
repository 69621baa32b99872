/*
 * Forwards get, retry and rollback of a request to RequestResourceDelegate. Retry and rollback set
 * the "x-operation-log" thread context parameter only while the forwarded call runs.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.cbb.util.ThreadContextTransfer;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestApiResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class RequestApiResourceDelegateImpl implements RequestApiResourceDelegate {

    @Autowired
    @Lazy
    private RequestResourceDelegate requestResourceDelegate;

    @Override
    public RequestInfo getRequest(HttpContext context, String requestID) throws ServiceException {
        return requestResourceDelegate.getRequest(context, requestID);
    }

    @Override
    public void retryFailedRequest(HttpContext context, String requestID) throws ServiceException {
        // Marks the retry for operation logging in the thread context that the delegate runs
        // under.
        ThreadContextTransfer.appendThreadExtParam("x-operation-log",Boolean.TRUE.toString());
        try {
            requestResourceDelegate.retryFailedRequest(context, requestID);
        } finally {
            // Clears the thread-local parameters even when the retry throws, so a reused thread
            // does not carry the flag into its next call.
            ThreadContextTransfer.clearLocalParam();
        }
    }

    @Override
    public void rollbackFailedRequest(HttpContext context, String requestID, String force) throws ServiceException {
        // The same operation-log flag is set for rollback, and the force value is forwarded
        // unchanged.
        ThreadContextTransfer.appendThreadExtParam("x-operation-log",Boolean.TRUE);
        try {
            requestResourceDelegate.rollbackFailedRequest(context, requestID, force);
        } finally {
            ThreadContextTransfer.clearLocalParam();
        }
    }
}
