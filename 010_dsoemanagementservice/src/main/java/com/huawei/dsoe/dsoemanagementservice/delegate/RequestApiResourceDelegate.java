package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

/**
 * Request-API接口
 */
public interface RequestApiResourceDelegate {
    /**
     * 查询请求下发关联信息
     *
     * @param requestId 请求ID
     * @return RequestInfo  请求信息
     * @throws ServiceException 异常
     */
    RequestInfo getRequest(HttpContext httpContext, String requestId) throws ServiceException;

    /**
     * 重试一个失败请求
     *
     * @param requestId 请求ID
     * @throws ServiceException 异常
     */
    void retryFailedRequest(HttpContext httpContext, String requestId) throws ServiceException;

    /**
     * 回退一个失败的请求
     *
     * @param requestId 请求ID
     * @throws ServiceException 异常
     */
    void rollbackFailedRequest(HttpContext httpContext, String requestId, String operateType) throws ServiceException;
}
