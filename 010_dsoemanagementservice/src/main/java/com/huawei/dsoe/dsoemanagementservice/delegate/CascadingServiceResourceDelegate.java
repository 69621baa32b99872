package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

/**
 * CascadingServiceResourceDelegate Delegate类
 */
public interface CascadingServiceResourceDelegate {
    /**
     * 创建单站点应用
     *
     * @param httpContext   HttpContext
     * @param siteId        SiteId
     * @param serviceReqPara ServiceParam
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID createService(HttpContext httpContext, String siteId, ServiceReqPara serviceReqPara)
            throws ServiceException;

    /**
     * 删除实例
     *
     * @param httpContext HttpContext
     * @param siteId   SiteId
     * @param serviceId   ServiceId
     * @param implId ImplId
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID deleteService(HttpContext httpContext, String siteId, String serviceId, String implId)
            throws ServiceException;

    /**
     * 修改部分实例:支持子服务的删除、配置回退、配置调整。
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param serviceReqPara ServiceParam
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID patchUpdateService(HttpContext httpContext, String serviceId, ServiceReqPara serviceReqPara)
            throws ServiceException;
}
