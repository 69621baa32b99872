/*
 * Upgrade path that UpgradeServiceTask picks when a service's X version already equals the
 * target's X version. It only writes a log line and changes nothing, so it never actually throws
 * ServiceException.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * yVersion服务类型升级
 */
@Component
public class ServiceYVersionUpgrade implements ServiceVersionUpgrade {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceYVersionUpgrade.class);

    @Override
    public void upgrade(HttpContext httpContext, UpgradeExecutionContext execContext, ServiceInfo serviceInfo,
            String targetServiceVersion) throws ServiceException {
        LOGGER.info("no need to upgrade.");
    }
}
