package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;

/**
 * Capability接口
 */
public interface CapabilityResourceDelegate {
    /**
     * 获取拓扑
     *
     * @param httpContext HttpContext
     * @param type        Type
     * @param action      Action
     * @return Object
     * @throws ServiceException 异常
     */
    Object getCapability(HttpContext httpContext, String type, String action) throws ServiceException;
}
