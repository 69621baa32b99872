package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

/**
 * 级联子服务请求协同接口
 */
public interface HugeRequestResourceDelegate {
    /**
     * 重试一个失败的跨站请求
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID retryFailedRequest(HttpContext httpContext, String requestId) throws ServiceException;

    /**
     * 回退一个失败的跨站请求
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @param siteId      SiteId
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID rollbackFailedRequest(HttpContext httpContext, String requestId, String siteId) throws ServiceException;

    /**
     * 跳过一个失败请求的指定任务块(仅有等待、失败任务块可以跳转到成功)。
     *
     * @param httpContext HttpContext
     * @param requestId   RequestId
     * @param siteId      SiteId
     * @throws ServiceException 异常
     */
    void stepForwardRequest(HttpContext httpContext, String requestId, String siteId) throws ServiceException;
}
