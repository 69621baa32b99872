/*
 * Runs the X-version upgrade path for one service. It publishes the request's HttpContext to the
 * current thread, hands the work to WhiteBoxServiceUpgradeCreateHandler, and clears the log4j
 * ThreadContext afterwards, whether or not the handler throws.
 */
package com.huawei.dsoe.dsoemanagementservice.upgrade;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.business.handler.upgrade.WhiteBoxServiceUpgradeCreateHandler;
import com.huawei.dsoe.dsoemanagementservice.model.ServiceInfo;
import com.huawei.dsoe.dsoemanagementservice.util.HttpContextThreadLocalUtil;

import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * xVersion服务类型升级
 */
@Component
public class ServiceXVersionUpgrade implements ServiceVersionUpgrade {
    /**
     * Lazy injection gives a proxy, so the handler bean is resolved on first use rather than when
     * this component is built.
     */
    @Autowired
    @Lazy
    private WhiteBoxServiceUpgradeCreateHandler serviceCreateHandler;

    @Override
    public void upgrade(HttpContext httpContext, UpgradeExecutionContext upgradeExecContext, ServiceInfo serviceInfo,
            String targetServiceVersion) throws ServiceException {
        try {
            HttpContextThreadLocalUtil.setGlobalHttpContext(httpContext);

            serviceCreateHandler.upgradeCreateService(httpContext, upgradeExecContext, serviceInfo, targetServiceVersion);
        } finally {
            // Clears the log4j per-thread map and stack so that values added during this upgrade
            // do not carry over to the next service handled on the same thread.
            ThreadContext.clearAll();
        }
    }
}
