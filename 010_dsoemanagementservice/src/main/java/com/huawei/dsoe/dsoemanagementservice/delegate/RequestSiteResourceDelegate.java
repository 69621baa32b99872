package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

/**
 * 请求站点侧
 */
public interface RequestSiteResourceDelegate {
    /**
     * 查询请求下发关联信息
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @return RequestInfo
     * @throws ServiceException 异常
     */
    RequestInfo getRequest(HttpContext httpContext, String requestId) throws ServiceException;
}
