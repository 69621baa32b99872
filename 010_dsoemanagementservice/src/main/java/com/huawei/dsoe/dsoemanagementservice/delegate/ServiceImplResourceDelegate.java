package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.fasterxml.jackson.databind.JsonNode;
import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.innermodel.api.ImplInfo;

import java.util.List;

/**
 * SVMS到SUAS的实例管理接口
 */
public interface ServiceImplResourceDelegate {
    /**
     * 获取实例列表
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @return List
     * @throws ServiceException 异常
     */
    List<ImplInfo> getServiceImplList(HttpContext httpContext, String serviceId)
            throws ServiceException;

    /**
     * 查询实例指定版本的配置项
     *
     * @param httpContext HttpContext
     * @param serviceId   ServiceId
     * @param version     Version
     * @return JsonNode
     * @throws ServiceException 异常
     */
    JsonNode getServiceImplDiff(HttpContext httpContext, String serviceId, String version) throws ServiceException;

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
