/*
 * Contract for upgrading one service and its instances to a given version within an upgrade task's
 * shared execution context.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

/**
 * 服务及其实例升级接口
 *
 */

public interface ServiceVersionUpgrade {
    void upgrade(HttpContext httpContext, UpgradeExecutionContext execContext,
                 ServiceInfo serviceInfo, String toUpgradeVersion) throws ServiceException;
}
