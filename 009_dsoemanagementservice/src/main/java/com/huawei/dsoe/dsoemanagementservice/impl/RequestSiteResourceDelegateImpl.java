/*
 * Exposes reading a single request by id for the site resource. The call goes unchanged to
 * RequestResourceDelegateImpl.getRequest, which applies privacy processing to the result before it
 * comes back here.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.RequestSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;
import com.huawei.netmatrix.unicbb.proxy.operlog.annotation.OperLogMethod;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * RequestSiteResourceDelegateImpl
 */
@Component
public class RequestSiteResourceDelegateImpl implements RequestSiteResourceDelegate {
    @Autowired
    private RequestResourceDelegateImpl requestResourceDelegate;

    @OperLogMethod(sourceClass = String.class)
    public RequestInfo getRequest(HttpContext httpContext, String requestID) throws ServiceException {
        return requestResourceDelegate.getRequest(httpContext, requestID);
    }
}
