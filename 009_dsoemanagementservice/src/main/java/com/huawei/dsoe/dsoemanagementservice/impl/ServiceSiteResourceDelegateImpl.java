/*
 * Serves the site-facing query for a single service. It loads the service record through the
 * shared service delegate and converts it into the site response model, with time values placed in
 * the date form that the site interface displays.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.delegate.ServiceSiteResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInformation;
import com.huawei.dsoe.dsoemanagementservice.util.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Get service information of site and convert the LocalDateTime of site can display
 */
@Component
@Lazy
public class ServiceSiteResourceDelegateImpl implements ServiceSiteResourceDelegate {
    /**
     * Injected lazily, so the service delegate is resolved through a proxy on first call rather
     * than when this bean is created.
     */
    @Autowired
    @Lazy
    private ServiceResourceDelegateImpl serviceResourceDelegate;
    /**
     * 从site接口获取请求参数，调用innerService获取服务数据，将时间信息放入site接口允许显示的localDateTime中
     *
     * @param httpContext   http请求
     * @param serviceInstId 服务实例内部ID
     * @return 返回服务基本信息
     * @throws ServiceException 公共异常
     */
    @Override
    public ServiceInformation getService(HttpContext httpContext, String serviceInstId) throws ServiceException {
        // Reuses the general service lookup without catching anything, so any exception it raises
        // reaches the caller unchanged.
        ServiceInfo serviceInfo = serviceResourceDelegate.getService(httpContext, serviceInstId);
        return LocalDateTime.localDateTimeSerInfo(httpContext, serviceInfo);
    }
}
