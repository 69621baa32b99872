package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;

/**
 * 级联子服务请求协同接口
 */
public interface CascadeRequestResourceDelegate {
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
     * @param rollbackId  rollbackId
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID rollbackFailedRequest(HttpContext httpContext, String requestId, String rollbackId) throws ServiceException;
}
