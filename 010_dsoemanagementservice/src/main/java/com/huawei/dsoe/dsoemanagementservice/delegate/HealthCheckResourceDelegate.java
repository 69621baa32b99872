package com.huawei.dsoe.dsoemanagementservice.delegate;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.client.model.HealthCheckInfo;

/**
 * 服务holmes健康状态检查 的实现类接口
 */
public interface HealthCheckResourceDelegate {
    /**
     * 健康状态检查
     *
     * @param httpContext HttpContext
     * @param type        type
     * @return HealthCheckInfo
     * @throws ServiceException ServiceException
     */
    HealthCheckInfo healthCheck(HttpContext httpContext, String type) throws ServiceException;
}
