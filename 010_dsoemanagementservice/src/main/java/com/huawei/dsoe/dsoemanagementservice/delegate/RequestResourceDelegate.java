package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.RequestInfo;

import java.util.List;

/**
 * RequestResourceDelegate Delegate类
 */
public interface RequestResourceDelegate {

    /**
     * 查询站点下方请求记录
     *
     * @param httpContext HttpContext
     * @param siteId      SiteId
     * @return List
     * @throws ServiceException 异常
     */
    List<RequestInfo> getRequestList(HttpContext httpContext, String siteId) throws ServiceException;

    /**
     * 查询请求下发关联信息
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @return RequestInfo
     * @throws ServiceException 异常
     */
    RequestInfo getRequest(HttpContext httpContext, String requestId) throws ServiceException;

    /**
     * 重试一个失败请求
     *
     * @param httpContext HttpContext
     * @param serviceId ServiceId
     * @throws ServiceException 异常
     */
    void retryFailedRequest(HttpContext httpContext, String serviceId) throws ServiceException;

    /**
     * 回退一个失败的请求
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @param siteId   SiteId
     * @throws ServiceException 异常
     */
    void rollbackFailedRequest(HttpContext httpContext, String requestId, String siteId) throws ServiceException;

    /**
     * 回退一个执行完成的请求
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @param siteId   SiteId
     * @throws ServiceException 异常
     */
    void stepBackwardRequest(HttpContext httpContext, String requestId, String stepId, String siteId)
            throws ServiceException;

    /**
     * 跳过一个失败请求的指定任务块(仅有等待、失败任务块可以跳转到成功)。
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @param siteId   SiteId
     * @throws ServiceException 异常
     */
    void stepForwardRequest(HttpContext httpContext, String requestId, String stepId, String siteId)
            throws ServiceException;
}
