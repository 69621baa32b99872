package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.ImplInfo;

/**
 * 对外服务申请实例API
 */
public interface ServiceImplApiResourceDelegate {
    /**
     * 查询应用实例信息
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param implId      ImplId
     * @return ImplInfo
     * @throws ServiceException 异常
     */
    ImplInfo getServiceImpl(HttpContext httpContext, String serviceId,
                                   String implId) throws ServiceException;
}
