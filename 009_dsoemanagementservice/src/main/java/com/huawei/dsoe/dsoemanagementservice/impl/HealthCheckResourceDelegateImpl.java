/*
 * Answers health-check requests in one of three ways, chosen by the mode string. Mode start gets a
 * plain reply, and mode longrunningtask gets a reply carrying the current long-running task count.
 * Any other mode runs a database query through RequestDao before replying.
 */
package com.huawei.dsoe.dsoemanagementservice.impl;

import com.huawei.bsp.remoteservice.exception.ServiceException;
import com.huawei.bsp.roa.common.HttpContext;
import com.huawei.dsoe.dsoemanagementservice.dao.RequestDao;
import com.huawei.dsoe.dsoemanagementservice.delegate.HealthCheckResourceDelegate;
import com.huawei.dsoe.dsoemanagementservice.client.model.HealthCheckInfo;
import com.huawei.dsoe.dsoemanagementservice.upgrade.LongRunningTaskCounter;
import com.huawei.netmatrix.unicbb.util.uuid.UUIDUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class HealthCheckResourceDelegateImpl implements HealthCheckResourceDelegate {
    private static final Logger LOGGER = LoggerFactory.getLogger(HealthCheckResourceDelegateImpl.class);

    @Autowired
    @Lazy
    private RequestDao requestDao;

    @Override
    public HealthCheckInfo healthCheck(HttpContext context, String mode) throws ServiceException {

        LOGGER.info("HEALTH_CHECK_MODEL:{} ", mode);
        // Comparing from the literal side means a null mode does not throw here and falls through
        // to the database check.
        if ("start".equals(mode)) {
            return new HealthCheckInfo();
        }
        if ("longrunningtask".equals(mode)) {
            // The count is read from the LongRunningTaskCounter singleton, not from the database.
            Integer longRunningTaskCount = LongRunningTaskCounter.getInstance().getCount();
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("LONG_RUNNING_TASK_COUNTER_CACHE: " + longRunningTaskCount);
            }
            HealthCheckInfo result = new HealthCheckInfo();
            result.setLongRunningTaskNum(longRunningTaskCount);
            return result;
        }
        // 通过一次数据库查询检查服务是否正常
        String uuid = UUIDUtils.createUuid();
        // A freshly generated UUID is looked up and the result is discarded; what matters is that
        // the query completes. Any exception it raises leaves the method in place of the normal
        // reply.
        requestDao.getSimpleMoById(uuid);
        LOGGER.info("dsoemanagementservice is normal");
        return new HealthCheckInfo();
    }
}
