package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.CUDRspID;
import com.huawei.dsoe.dsoemanagementservice.model.HugePatchServiceReqPara;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceReqPara;

/**
 * HugeServiceResourceDelegate Delegate类
 */
public interface HugeServiceResourceDelegate {

    /**
     * 创建级联场景下大站点应用。
     *
     * @param httpContext   httpContext
     * @param serviceParam 请求创建参数
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID createService(HttpContext httpContext, ServiceReqPara serviceParam) throws ServiceException;

    /**
     * 删除大服务中的小服务，如果大服务中只有这一个小服务，那么连大服务一起删除了
     *
     * @param httpContext HttpContext
     * @param siteId      SiteId
     * @param serviceId       ServiceId
     * @param implId  ImplId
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
     * @param patchReqPara ServiceParam
     * @return CUDRspID
     * @throws ServiceException 异常
     */
    CUDRspID patchUpdateService(HttpContext httpContext, String serviceId, HugePatchServiceReqPara patchReqPara)
            throws ServiceException;
}
