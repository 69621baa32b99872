package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.innermodel.api.ImplInfo;

/**
 * 查询服务申请单条信息 为了兼容之前的开放给外部服务调用的接口
 */
public interface ServiceImplSiteResourceDelegate {

    /**
     * 查询应用实例信息
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param implId      ImplId
     * @return ImplInfo
     * @throws ServiceException 异常
     */
    ImplInfo getServiceImpl(HttpContext httpContext, String serviceId, String implId) throws ServiceException;
}
